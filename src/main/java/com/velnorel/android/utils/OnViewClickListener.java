package com.velnorel.android.utils;

import android.view.View;

/**
 * A click listener whose screens handle the click in onViewClick.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	public abstract void onViewClick(View v);
}
