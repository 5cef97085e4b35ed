/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lower-case hex characters, after
 * encoding the string with the named charset or the platform default.
 */
package com.elvavik.fractalia.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as lower-case hex.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 按 charsetname 编码后取 MD5，为空时用默认编码 */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = charsetname == null || "".equals(charsetname)
					? origin.getBytes() : origin.getBytes(charsetname);
			byte[] digest = md.digest(bytes);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// High nibble first: byte 0xA7 gives 'a' then '7'; the 0x0f mask drops the sign
				// bits that the shift copies in for negative bytes.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
