/*
 * Checks the encryption helpers by round trips: the Crypt instance methods, its static Domino pair
 * and the RC4 byte cipher. In each case a second, fresh object must undo what the first one
 * produced.
 */
package com.melvilin.exchange.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class CryptTest {
	@Test
	public void desRoundTripOfChineseText() throws Exception {
		Crypt crypt = new Crypt();
		String encrypted = crypt.encrypt("公文交换 exchange");
		// The ciphertext must not still hold the clear Chinese text.
		assertFalse(encrypted.contains("公文"));
		// A new default Crypt decrypts this, so instances built the same way share a key.
		assertEquals("公文交换 exchange", new Crypt().decrypt(encrypted));
	}

	@Test(expected = RuntimeException.class)
	public void keyShorterThanEightBytesIsRefused() {
		// A five-character key must make the constructor throw.
		new Crypt("short");
	}

	@Test
	public void dominoRoundTrip() {
		String encrypted = Crypt.encrypt4Domino("user|8888~!@");
		assertEquals("user|8888~!@", Crypt.decrypt4Domino(encrypted));
	}

	@Test
	public void rc4DecryptsWithAFreshInstanceOfTheSameKey() throws Exception {
		byte[] clear = "公文附件内容 RC4".getBytes("GBK");
		byte[] cipher = new byte[clear.length];
		new RC4("12345678").encrypt(clear, 0, cipher, 0, clear.length);
		assertFalse(Arrays.equals(clear, cipher));
		byte[] back = new byte[clear.length];
		// Decrypting with a second instance shows that each object derives its keystream from the
		// key alone.
		new RC4("12345678").decrypt(cipher, 0, back, 0, cipher.length);
		assertArrayEquals(clear, back);
	}
}
