/*
 * Static string checks; each pattern check compiles its regex on every call and returns false for
 * null input or a regex error.
 */
package com.gizwits.gizdataaccess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GizDataAccessValidator {

	/**
	 * Uses matches(), so the whole string must fit the pattern, not just part of it.
	 */
	private static boolean matchesPattern(String item, String pattern) {
		boolean isMatches = false;
		if (item != null) {
			try {
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(item);
				isMatches = m.matches();
			} catch (Exception e) {
				isMatches = false;
			}

		}
		return isMatches;

	}

	public static boolean isEmpty(String value) {
		// Whitespace-only input counts as empty, e.g. "   " returns true.
		return value == null || value == "" || value.trim().equals("");
	}

	/**
	 * 检查手机号是否合法
	 */
	public static boolean isPhoneNumber(String value) {
		// Eleven digits starting with 1, e.g. 13800000000 passes, while 1380000000 and 23800000000
		// fail.
		String pattern = "^1[0-9]{10}$";
		return matchesPattern(value, pattern);
	}

	/**
	 * 是否只由 0x10-0x1f、0x21-0x7f 范围内的ASCII字符组成
	 */
	public static boolean isPrintableAscii(String value) {
		String pattern = "^[\\x10-\\x1f\\x21-\\x7f]+$";
		return matchesPattern(value, pattern);
	}

	/**
	 * 是否是合法的Email
	 */
	public static boolean isEmail(String value) {
		String pattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		return matchesPattern(value, pattern);
	}
}
