/*
 * Hashes a string with MD5 into 32 lower-case hex digits.
 */
package com.calsalio.bluetoothcup.utils;

import java.security.MessageDigest;

public class SecurityUtils {

	/** The password as sent to the server: MD5 of its UTF-8 bytes, lower-case hex; null on failure. */
	public static String encrypt(String plain) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
				// Masking with 0xFF makes a negative byte 0 to 255, so each byte gives exactly two
				// digits; for example -1 gives "ff". A null input fails inside the try and returns
				// null.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
