/*
 * Static wrappers over android.util.Log. Each method checks the CLIENT_LOGGING feature flag on
 * every call and drops the message when the flag is off. debugWithThrowable also passes the
 * throwable, so its stack trace is logged with the message.
 */
package com.quatadex.android.logging;

import android.util.Log;

import com.quatadex.android.config.FeatureFlag;

public final class Logger {

    public static void verbose(String tag, String message) {
        if (FeatureFlag.CLIENT_LOGGING.isEnabled()) {
            Log.v(tag, message);
        }
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        if (FeatureFlag.CLIENT_LOGGING.isEnabled()) {
            Log.d(tag, message, throwable);
        }
    }

    public static void debug(String tag, String message) {
        if (FeatureFlag.CLIENT_LOGGING.isEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (FeatureFlag.CLIENT_LOGGING.isEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (FeatureFlag.CLIENT_LOGGING.isEnabled()) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (FeatureFlag.CLIENT_LOGGING.isEnabled()) {
            Log.e(tag, message);
        }
    }
}
