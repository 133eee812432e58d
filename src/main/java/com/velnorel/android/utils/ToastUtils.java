/*
 * Shows Android toasts for plain text, string resources or a permission-denied tip from
 * LanguageManager, and skips the toast when the context is null. Every alias funnels into
 * showToast or showToastResource, so all methods except showLongToast use the short duration.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * 消息提示
 */
public class ToastUtils {

	public static void showToast(Context context, String text) {
		if (context != null)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();		
	}

	/**
	 * resId must name a string resource, which Toast.makeText loads through the context.
	 */
	public static void showToastResource(Context context, int resId) {
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	// The screens name the short toast also as show/showMessage/showError/showWarning.

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void show(Context context, int resId) {
		showToastResource(context, resId);
	}

	public static void showMessage(Context context, String text) {
		showToast(context, text);
	}

	public static void showError(Context context, String text) {
		showToast(context, text);
	}

	public static void showWarning(Context context, String text) {
		showToast(context, text);
	}

	/** The toast shown when a permission of the device is refused. */
	public static void showPermissionDenied(Context context) {
		showToast(context, LanguageManager.getPermissionDeniedTip(context));
	}

	public static void showDeniedHint(Context context) {
		showPermissionDenied(context);
	}

	public static void showLongToast(Context context, String text) {
		if (context != null)
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
}
