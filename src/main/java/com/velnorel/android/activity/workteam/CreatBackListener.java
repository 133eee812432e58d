package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the create-team screen: closes it.
 */
class CreatBackListener implements View.OnClickListener {

	private final CreatWorkTeamActivity activity;

	CreatBackListener(CreatWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
