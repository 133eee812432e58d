/*
 * Wraps four Android log levels and logs a null message as "no msg" instead of passing it on. The
 * short and prefixed names below only forward to those four, so a change to a level method reaches
 * all of its aliases.
 */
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

	// Callers name the same two levels also as d/log (debug) and i (info).

	public static void d(String clazzName, String msg) {
		debug(clazzName, msg);
	}

	public static void log(String clazzName, String msg) {
		debug(clazzName, msg);
	}

	public static void logDebug(String clazzName, String msg) {
		debug(clazzName, msg);
	}

	public static void logInfo(String clazzName, String msg) {
		info(clazzName, msg);
	}

	public static void logError(String clazzName, String msg) {
		error(clazzName, msg);
	}

	/**
	 * e forwards to the error level and takes no Throwable, so stack traces must go through Log
	 * directly.
	 */
	public static void e(String clazzName, String msg) {
		error(clazzName, msg);
	}

	public static void i(String clazzName, String msg) {
		info(clazzName, msg);
	}

}
