package com.velnorel.android.utils;

import android.content.Context;

/**
 * The height of the system status bar, for screens that draw their title bar beneath it.
 */
public class StatusBarUtils {

	/**
	 * The status bar height in pixels, as the system's "status_bar_height" dimension gives it; 0
	 * when the system has none.
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
