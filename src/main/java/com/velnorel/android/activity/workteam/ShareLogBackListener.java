package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the share log: closes it.
 */
class ShareLogBackListener implements View.OnClickListener {

	private final ShareLogActivity activity;

	ShareLogBackListener(ShareLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
