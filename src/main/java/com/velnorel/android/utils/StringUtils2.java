/*
 * Small string checks: emptiness after trimming, a scan for characters outside the XML character
 * ranges, and removing one copy of a marker from each end.
 */
package com.velnorel.android.utils;

public class StringUtils2 {

	/*
	 * 判断当前字符串是否为空
	 */
	public static boolean isEmpty(String source) {
		if (source == null || source.trim().equals("")) {
			return true;
		}
		return false;
	}

	/*
	 * 判断字符串是否为空白（null、空串或只有空白字符）
	 */
	public static boolean isBlank(String source) {
		// isBlank gives the same result as isEmpty: null, "" and whitespace-only strings all
		// count.
		return source == null || source.trim().length() == 0;
	}

	/*
	 * 判断字符串中是否包含有无效的xml字符/元字符,如果包含返回true，否则返回false
	 */
	public static boolean containsValidChar(String input) {
		boolean errorFlag = false;
		int len = input.length();
		for (int i = 0; i < len; i++) {
			if (!isValidXmlChar(input.charAt(i))) {
				errorFlag = true;
				break;
			}
		}
		return errorFlag;
	}

	public static boolean isValidXmlChar(char source) {
		if (source == (char) 0x0 || source == (char) 0x9 || source == (char) 0xA
				|| source == (char) 0xD
				|| (source >= (char) 0x20 && source <= (char) 0xD7FF)
				|| (source >= (char) 0xE000 && source <= (char) 0xFFFD)
				|| (source >= 0x10000 && source <= 0x10FFFF)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes at most one copy from each end, so removeEdges("--a--", "-") gives "-a-". An input
	 * equal to toRemove becomes empty after the first cut and is not cut again.
	 */
	public static String removeEdges(String input, String toRemove) {
		if (input.startsWith(toRemove)) {
			input = input.substring(toRemove.length());
		}
		if (input.endsWith(toRemove)) {
			input = input.substring(0, input.length() - toRemove.length());
		}
		return input;
	}

}
