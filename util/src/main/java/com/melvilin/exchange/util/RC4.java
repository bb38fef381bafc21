/*
 * A byte-stream XOR cipher following the well-known RC4 scheme. setKey builds a 256-entry
 * permutation from the key. reset copies that permutation into the working state and discards the
 * first 256 keystream bytes. encrypt and decrypt then XOR data with keystream bytes chosen through
 * nextState. Both share one running position, so each side needs a fresh or reset instance for the
 * outputs to match.
 */
package com.melvilin.exchange.util;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RC4 {

	private byte[]	initState	= new byte[256];

	private byte[]	state		= new byte[256];

	private int		x;

	private int		y;

	public RC4(String key) {
		// The key bytes come from the platform default charset.
		this(key.getBytes());
	}

	/**
	 * The key must be non-empty, since setKey reads key[0] first and wraps its index with
	 * key.length.
	 */
	public RC4(byte[] key) {
		this.setKey(key);
		this.reset();
	}

	private void setKey(byte[] key) {
		for (int counter = 0; counter < 256; counter++) {
			this.initState[counter] = (byte) counter;
		}

		int index1 = 0;
		int index2 = 0;
		byte temp;
		for (int counter = 0; counter < 256; counter++) {
			// Byte values are signed, but masking the sum with 255 gives the same result as
			// unsigned addition modulo 256.
			index2 = ((key[index1] + this.initState[counter] + index2) & 255);
			temp = this.initState[counter];
			this.initState[counter] = this.initState[index2];
			this.initState[index2] = temp;

			index1 = (index1 + 1) % key.length;
		}
	}

	public void skip(int bytes) {
		for (int i = 0; i < bytes; i++) {
			this.nextState();
		}
	}

	public void reset() {
		this.x = this.y = 0;
		// Restoring the saved permutation lets the same key give the same keystream again without
		// rerunning the key schedule.
		System.arraycopy(this.initState, 0, this.state, 0, this.state.length);
		this.skip(256);
	}

	public void encrypt(byte[] clearText, int clearOff, byte[] cipherText, int cipherOff, int len) {
		for (int i = 0; i < len; i++) {
			// One keystream byte is used per data byte, so chunk sizes need not match: main
			// encrypts in 4096-byte reads and decrypts in 1024-byte reads.
			cipherText[cipherOff + i] = ((byte) (clearText[clearOff + i] ^ this.state[this
					.nextState()]));
		}
	}

	public void decrypt(byte[] cipherText, int cipherOff, byte[] clearText, int clearOff, int len) {
		for (int i = 0; i < len; i++) {
			// Same operation as encrypt, because XOR with the same keystream byte undoes itself.
			clearText[clearOff + i] = ((byte) (cipherText[cipherOff + i] ^ this.state[this
					.nextState()]));
		}
	}

	private int nextState() {
		this.x = ((this.x + 1) & 255);
		this.y = ((this.y + this.state[this.x]) & 255);
		byte temp = this.state[this.x];
		this.state[this.x] = this.state[this.y];
		this.state[this.y] = temp;

		// Returns an index into state, not the keystream byte itself; callers look up state at
		// that index.
		return (this.state[this.x] + this.state[this.y]) & 255;
	}

	public static void main(String[] args) throws IOException {
		// Runs a file through encrypt and then decrypt, using a fresh instance for each pass, and
		// prints each pass's elapsed milliseconds.
		RC4 rc4 = new RC4("abcdftg".getBytes("GBK"));
		long start = System.currentTimeMillis();
		int byteLen = 4096;
		byte[] inBuffer = new byte[byteLen];
		byte[] outBuffer = new byte[byteLen];
		BufferedOutputStream bop;
		int readed = 0;
		FileInputStream fip = new FileInputStream("d:/JDK_API_1_6_zh_CN.CHM");
		FileOutputStream fop = new FileOutputStream("d:/JDK_API_1_6_zh_CN1.CHM");
		bop = new BufferedOutputStream(fop);
		while ((readed = fip.read(inBuffer, 0, byteLen)) > 0) {
			rc4.encrypt(inBuffer, 0, outBuffer, 0, readed);
			bop.write(outBuffer, 0, readed);
		}
		fip.close();
		bop.close();
		fop.close();
		System.out.println(new StringBuffer("加密时间：")
				.append(System.currentTimeMillis() - start).toString());

		byteLen = 1024;
		rc4 = new RC4("abcdftg".getBytes("GBK"));
		start = System.currentTimeMillis();
		fip = new FileInputStream("d:/JDK_API_1_6_zh_CN1.CHM");
		fop = new FileOutputStream("d:/JDK_API_1_6_zh_CN2.CHM");
		bop = new BufferedOutputStream(fop);
		while ((readed = fip.read(inBuffer, 0, byteLen)) > 0) {
			rc4.decrypt(inBuffer, 0, outBuffer, 0, readed);
			bop.write(outBuffer, 0, readed);
		}
		fip.close();
		bop.close();
		fop.close();
		System.out.println(new StringBuffer("解密时间：")
				.append(System.currentTimeMillis() - start).toString());
	}
}
