/*
 * Hashes a string's UTF-8 bytes with MessageDigest and writes the digest as lowercase hex.
 */
package com.tallenex.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
	public static String encrypt(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (byte b : digest) {
				// & 0xFF gives each byte as 0-255, so every byte prints as exactly two digits.
				sb.append(String.format("%02x", b & 0xFF));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If either exception occurred, the empty or partial text gathered so far is returned.
		return sb.toString();
	}
}
