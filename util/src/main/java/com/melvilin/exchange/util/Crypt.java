package com.melvilin.exchange.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding encryption, plus the static encrypt4Domino/decrypt4Domino substitution.
 * doFinal mutates the two ciphers, so an instance shared across threads needs outside locking.
 */
public class Crypt {
	//default key, used for encrypt and decrypt
	private static final String DEFAULT_DES_KEY = "CHANGEME";
	
	private static byte DEFAULT_DES_KEYIV[] = null;
	static{
		DEFAULT_DES_KEYIV = new byte[8];
		DEFAULT_DES_KEYIV[0] = (byte)0x00;
		DEFAULT_DES_KEYIV[1] = (byte)0x00;
		DEFAULT_DES_KEYIV[2] = (byte)0x00;
		DEFAULT_DES_KEYIV[3] = (byte)0x00;
		DEFAULT_DES_KEYIV[4] = (byte)0x00;
		DEFAULT_DES_KEYIV[5] = (byte)0x00;
		DEFAULT_DES_KEYIV[6] = (byte)0x00;
		DEFAULT_DES_KEYIV[7] = (byte)0x00;
	}
	
	//DES cipher object
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	
	
	public Crypt() {
		this(DEFAULT_DES_KEY);
	}
	
	/**
	 * Only the first 8 bytes of the key's UTF-8 form become the DES key.
	 */
	public Crypt(String key) {
	  try { 
		  encryptCipher = Cipher.getInstance("DES");
          // 初始化DESKeySpec对象，并返回
          DESKeySpec  desKS = new DESKeySpec(key.getBytes("utf-8"));
          // 返回转换指定算法的秘密密钥的 SecretKeyFactory 对象
          SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
          //生成秘密密钥
          SecretKey securekey = keyFactory.generateSecret(desKS);
          
     
          IvParameterSpec iv = new IvParameterSpec(DEFAULT_DES_KEYIV);
          
          encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
          encryptCipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
          
          decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
          decryptCipher.init(Cipher.DECRYPT_MODE, securekey, iv);
		}catch (Exception ex) {
			// 密钥不可用（如不足8字节）时不生成无法加解密的对象
			throw new RuntimeException(ex);
		}
	}
	
	public byte[] encrypt(byte arrB[]) throws Exception{
		return encryptCipher.doFinal(arrB);
	}
	
	/**
	 * Returns Base64 text. decrypt(String) expects exactly that form, and text made with a
	 * different key usually fails in doFinal.
	 */
	public String encrypt(String strIn) throws Exception{
		return new String(Base64.encode(encrypt(strIn.getBytes("utf-8"))));
	}
	
	public byte[] decrypt(byte arrB[]) throws Exception{
		return decryptCipher.doFinal(arrB);
	}
	
	public String decrypt(String strIn) throws Exception{
		return new String(decrypt(Base64.decode(strIn.toCharArray())), "utf-8");
	}
	
	// 专门为 domino 准备的加解密算法
	private static final String [] ENCRYPT_CODES = {"6", "12", "5", "9", "10","0", "13", "8","15", "3", "14", "4", "2","11", "1", "7"}; 
	/**
	 * Must stay the inverse permutation of ENCRYPT_CODES: ENCRYPT_CODES[i] is k exactly when
	 * DECRYPT_CODES[k] is i. Otherwise decrypt4Domino no longer reverses encrypt4Domino.
	 */
	private static final String [] DECRYPT_CODES = {"5", "14", "12", "9", "11","2", "0", "15","7", "3", "4", "13", "1","6", "10", "8"};
	private static final String [] PASSWORD_CODES = {"0", "1", "2", "3", "4","5", "6", "7","8", "9", "A", "B", "C","D", "E", "F"}; 
	private static final int CRYPT_KEY = 32;

	/**
	 * Each input char gives two output characters. For 'a' (97), 97 ^ 32 = 65, so p = 4 and q = 1,
	 * and each is mapped through ENCRYPT_CODES. A char of 256 or more makes p at least 16, and the
	 * lookup throws.
	 */
	public static String encrypt4Domino(String raw){
		if( raw == null || raw.length() == 0 ) return raw;
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < raw.length(); ++i){
			int c = raw.charAt(i), n,p, q;
			n = c ^ CRYPT_KEY;
			p = n / 16 ;
			q = n % 16;
			sb.append(PASSWORD_CODES[Integer.parseInt(ENCRYPT_CODES[p])]).append(PASSWORD_CODES[Integer.parseInt(ENCRYPT_CODES[q])]);
		}
		return sb.toString();
	}
	
	public static String decrypt4Domino(String encrypted){
		if( encrypted == null || encrypted.length() == 0 ) return encrypted;
		StringBuffer sb = new StringBuffer();
		int p = 0;
		int q = 0;
		// Input length must be even; an odd last character makes substring throw.
		for(int i = 0; i < encrypted.length(); i += 2) {
			String hi = encrypted.substring(i, i + 1);
			String lo = encrypted.substring(i + 1 ,i + 2);
			for (int j = 0;j < DECRYPT_CODES.length; j++) {
				if (hi.equals(PASSWORD_CODES[j])) {
					p = j;
				}
				if (lo.equals(PASSWORD_CODES[j])) {
					q = j;
				}
			}
			int value = Integer.parseInt(DECRYPT_CODES[p]) * 16 + Integer.parseInt(DECRYPT_CODES[q]);
			int decoded = value ^ CRYPT_KEY;
			sb.append( (char) decoded );
		}
		return sb.toString();
	}
	
	
	//for test
	public static void main(String args[]) {
		try {
			long start = System.currentTimeMillis();
			String e4d = encrypt4Domino("abcdefghijklmnopqrstuvwxyz1234567890~!@#$%^&*()");
			String d4d = decrypt4Domino(e4d);
			System.out.println("encrypt4Domino=\t"+e4d);
			System.out.println("decrypt4Domino=\t"+d4d);
			
			Crypt des = new Crypt();
			
			String raw = "8888";
			System.out.println("raw=\t\t"+raw);
			
			String encrypted = des.encrypt(raw);
			System.out.println("encrypted=\t"+encrypted);
			
			String decrypted = des.decrypt(encrypted);
			System.out.println("decrypted=\t"+decrypted);
			long end = System.currentTimeMillis();
			System.out.println("time=\t" + (end - start));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
