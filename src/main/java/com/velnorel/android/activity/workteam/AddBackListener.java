package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the add-team screen: closes it.
 */
class AddBackListener implements View.OnClickListener {

	private final AddWorkTeamActivity activity;

	AddBackListener(AddWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
