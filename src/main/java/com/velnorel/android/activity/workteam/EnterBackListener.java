package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the team search screen: closes it.
 */
class EnterBackListener implements View.OnClickListener {

	private final EnterWorkTeamActivity activity;

	EnterBackListener(EnterWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
