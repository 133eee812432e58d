/*
 * Forwards a click to onSingleClick only when more than 5000 ms have passed since the last
 * forwarded one; clicks at t, t+3 s and t+5.1 s fire the first and third.
 */
package com.velnorel.android.utils.ui;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long now = Calendar.getInstance().getTimeInMillis();
		if (now - lastClickTime > 5000) { // Actually process the click only if
											// the last one was more than
											// 5000 msec ago
			lastClickTime = now;
			onSingleClick(v);
		}
	}

	protected abstract void onSingleClick(View v);
}
