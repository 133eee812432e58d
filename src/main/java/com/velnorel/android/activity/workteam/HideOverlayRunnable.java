package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Hides the large letter over the list when the bar is released.
 */
class HideOverlayRunnable implements Runnable {

	private final QuickAlphabeticBar bar;

	HideOverlayRunnable(QuickAlphabeticBar bar) {
		this.bar = bar;
	}

	@Override
	public void run() {
		bar.overlayText.setVisibility(View.INVISIBLE);
	}
}
