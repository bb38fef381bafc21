package com.melvilin.exchange.util;

/**
 * 标准Base64编码，交由java.util.Base64完成。
 */
public class Base64 {
	private Base64() {
	}

	/**
	 * Output never contains line breaks; decode rejects any character outside the alphabet.
	 */
	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}

	public static byte[] decode(char[] data) {
		return java.util.Base64.getDecoder().decode(new String(data));
	}
}
