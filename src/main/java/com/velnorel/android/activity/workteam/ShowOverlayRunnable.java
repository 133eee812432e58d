package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Shows the large letter over the list while the bar is touched.
 */
class ShowOverlayRunnable implements Runnable {

	private final QuickAlphabeticBar bar;

	ShowOverlayRunnable(QuickAlphabeticBar bar) {
		this.bar = bar;
	}

	@Override
	public void run() {
		bar.overlayText.setVisibility(View.VISIBLE);
	}
}
