/*
 * Hashes text with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lowercase hex
 * characters, two per byte.
 */
package com.calvario.appmarket.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as 32 lowercase hex characters; used for the login sign (id&token).
 */
public class MD5 {

	public static String encryptMD5(String content) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes;
		try {
			bytes = md.digest(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			bytes = md.digest(content.getBytes());
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking drops the sign, so byte -1 becomes 255 and gives "ff", not "ffffffff".
			int v = b & 0xff;
			// toHexString writes 10 as "a"; the leading zero keeps every byte at two characters.
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
