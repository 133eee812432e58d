/*
 * Tests whether a touch falls inside a view by comparing the event's raw screen coordinates with
 * the view's screen position and size. Points exactly on an edge count as inside.
 */
package com.velnorel.android.utils;

import android.view.MotionEvent;
import android.view.View;

public class ViewTouchUtils {

	public static boolean isEventInsideView(View view, MotionEvent event) {
		boolean flag = true;
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0], top = location[1];

		if (event.getRawX() < left
				|| // 左边
				event.getRawX() > left + view.getWidth()
				|| // 右边
				event.getRawY() < top
				|| // 上边
				event.getRawY() > top + view.getHeight())// 下边
		{
			flag = false;
		}
		return flag;
	}
}
