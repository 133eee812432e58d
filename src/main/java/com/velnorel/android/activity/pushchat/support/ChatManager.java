/*
 * Stores the bind flag in the app's default shared preferences under "bind_flag", as the string
 * "ok" for true and "not" for false.
 */
package com.velnorel.android.activity.pushchat.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ChatManager {

	/**
	 * 保存绑定标志
	 */
	public static void setBindFlag(Context c, boolean b) {
		String BindFlag = "not";
		if (b) {
			BindFlag = "ok";
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = sp.edit();
		e.putString("bind_flag", BindFlag);
		e.commit();
	}
}
