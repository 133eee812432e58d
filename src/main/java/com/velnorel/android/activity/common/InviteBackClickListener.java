package com.velnorel.android.activity.common;

import android.view.View;

/** Back arrow of the invite screen: closes it. */
class InviteBackClickListener implements View.OnClickListener {

	private final InviteRegisterActivity activity;

	InviteBackClickListener(InviteRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
