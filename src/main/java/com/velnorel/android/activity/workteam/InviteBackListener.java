package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the invite screen: closes it.
 */
class InviteBackListener implements View.OnClickListener {

	private final InviteActivity activity;

	InviteBackListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
