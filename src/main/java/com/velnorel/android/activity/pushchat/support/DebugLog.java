/*
 * Writes info-level messages to Logcat under the tag "way" while the public static DEBUG_ENABLED
 * flag is true, its default.
 */
package com.velnorel.android.activity.pushchat.support;

import android.util.Log;

/**
 * 调试日志
 * 
 */
public class DebugLog {

	public static boolean DEBUG_ENABLED = true;

	public static void log(String message) {
		if (DEBUG_ENABLED) {
			Log.i("way", message);
		}
	}

}
