package com.taldatec.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as the platform's servers expect it: 32 lower-case hex characters of the MD5 of
 * the text's UTF-8 bytes (used for password hashes and payment signs).
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @throws NullPointerException for null text
	 */
	public static String getMD5(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// Two hex characters per byte: the 16-byte MD5 gives 32 characters.
		char[] hex = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The mask drops the sign bits that >> copies in for bytes 0x80 and above. For
			// example, byte -1 gives "ff", not an index out of range.
			hex[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			hex[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(hex);
	}
}
