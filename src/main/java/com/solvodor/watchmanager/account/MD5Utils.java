/*
 * Hashes a string into a lowercase 32-character MD5 hex string, which is how login passwords are
 * sent.
 */
package com.solvodor.watchmanager.account;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	public static String encrypt(final String s) {
		// Null, empty or whitespace-only input throws; if the digest or UTF-8 encoding is
		// unavailable, the error is logged and null is returned.
		if (s == null || "".equals(s.trim())) {
			throw new IllegalArgumentException("Please enter the encrypted content");
		}
		try {
			final MessageDigest md = MessageDigest.getInstance("md5");
			md.update(s.getBytes("UTF8"));
			final byte[] encryContext = md.digest();
			return bytesToHex(encryContext);
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String bytesToHex(final byte[] bytes) {
		final StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits so a leading zero survives: byte 0x0A gives
			// 266, "10a", then "0a"; byte -1 masks to 255, giving "1ff" and then "ff".
			stringBuffer
					.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF))
							.substring(1, 3));
		}
		return stringBuffer.toString();
	}
}
