package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Set-primary button of a team member: makes this team the primary one.
 */
class SetPrimaryClickListener implements View.OnClickListener {

	private final ManageWorkTeamActivity activity;

	SetPrimaryClickListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setPrimaryWorkTeam(activity.workTeamId);
	}
}
