/*
 * Checks that a string is exactly 11 digits, starting with 1 and followed by a second digit from 3
 * to 9.
 */
package com.bramevel.since.juka.utils;

import android.text.TextUtils;

/**
 * Mobile number check.
 */
public class PhoneCheckUtils {

	/**
	 * 是否为大陆手机号：1开头的11位数字，第二位为3-9
	 */
	public static boolean isMobileNO(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		// matches needs the whole string to fit, so spaces or a leading plus sign fail.
		return mobile.matches("^1[3-9]\\d{9}$");
	}
}
