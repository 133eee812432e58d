package com.velnorel.android.utils;

import android.util.Log;

/**
 * 日志类
 * 
 */
public class LogUtils {

	public static void debug(String clazzName, String msg) {
		Log.d(clazzName, msg == null ? "no msg" : msg);

	}

	public static void info(String clazzName, String msg) {
		Log.i(clazzName, msg == null ? "no msg" : msg);
	}

	public static void warn(String clazzName, String msg) {
		Log.w(clazzName, msg == null ? "no msg" : msg);
	}

	public static void error(String clazzName, String msg) {
		Log.e(clazzName, msg == null ? "no msg" : msg);
	}

}
