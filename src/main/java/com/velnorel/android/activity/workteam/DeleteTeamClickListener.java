package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Delete button of the team creator: deletes the team.
 */
class DeleteTeamClickListener implements View.OnClickListener {

	private final ManageWorkTeamActivity activity;

	DeleteTeamClickListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deleteWorkTeam(activity.workTeamId);
	}
}
