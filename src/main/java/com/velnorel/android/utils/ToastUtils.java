package com.velnorel.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 消息提示
 */
public class ToastUtils {

	/**
	 * A null context is ignored so callers after teardown don't crash.
	 */
	public static void showToast(Context context, String text) {
		if (context != null)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();		
	}

	public static void showToastResource(Context context, int resId) {
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String text) {
		if (context != null)
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
}
