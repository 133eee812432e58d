/*
 * Keeps one string in a static field, replaced on each setCachedValue call.
 */
package com.velnorel.android.activity.crm.phone;

public class PhoneActivityHolder {

	private static String cachedValue = null;

	public static void setCachedValue(String value) {
		cachedValue = value;
	}

}
