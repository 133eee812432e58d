package com.tencent.bugly.crashreport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent Bugly's crash report (not served here): the user data that would go with a crash
 * report (organization, login account) is kept in the app's "crashReportUserData" preferences.
 */
public class CrashReport {

	public static void putUserData(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("crashReportUserData", Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).apply();
	}
}
