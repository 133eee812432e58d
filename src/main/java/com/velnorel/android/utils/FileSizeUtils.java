package com.velnorel.android.utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import java.text.DecimalFormat;

/**
 * File sizes as text, and whether a scrolling view is at its top (a drag layout above it may then
 * take the touch).
 */
public class FileSizeUtils {

	/** 1024-based: 512 gives "512B", 1536 gives "1.5KB", 1572864 gives "1.5MB". */
	public static String formatFileSize(long bytes) {
		DecimalFormat format = new DecimalFormat("#.##");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return format.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return format.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** A list is at its top when it is empty or its first row is shown in full. */
	public static boolean isAtTop(AbsListView listView) {
		if (listView == null) {
			return false;
		}
		if (listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}

	/** A web page is at its top when it is not scrolled. */
	public static boolean isAtTop(WebView webView) {
		return webView != null && webView.getScrollY() == 0;
	}
}
