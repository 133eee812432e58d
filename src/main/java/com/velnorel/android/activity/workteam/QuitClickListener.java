package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Quit button of a team member: leaves the team.
 */
class QuitClickListener implements View.OnClickListener {

	private final ManageWorkTeamActivity activity;

	QuitClickListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.quitWorkTeam();
	}
}
