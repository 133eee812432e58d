/*
 * Checks mobile numbers: 11 digits starting with 1, with an optional 86 or +86 prefix.
 */
package com.velnorel.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	private static String phonePattern = "^((\\+{0,1}86){0,1})(1[0-9])\\d{9}$";

	@SuppressWarnings("unused")
	private static String emailPattern = "\\w+.([-+.]\\w+)@(\\w+.)+[a-z]{2,3}";

	public static boolean isValidPhone(String telNum) {
		// 判断是否为11位手机号
		if (telNum != null && telNum.length() >= 11) {
			Pattern patterns = Pattern.compile(phonePattern);
			Matcher matcher = patterns.matcher(telNum);
			return matcher.matches();
		}
		return false;
	}
}
