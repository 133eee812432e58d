package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the manage-team screen: closes it.
 */
class BackClickListener implements View.OnClickListener {

	private final ManageWorkTeamActivity activity;

	BackClickListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
