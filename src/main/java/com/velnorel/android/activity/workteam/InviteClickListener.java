package com.velnorel.android.activity.workteam;

import android.content.Intent;
import android.view.View;

/**
 * Invite button of the team creator: opens the invite screen for this team.
 */
class InviteClickListener implements View.OnClickListener {

	private final ManageWorkTeamActivity activity;

	InviteClickListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, InviteActivity.class);
		intent.putExtra("workTeamId", activity.workTeamId);
		intent.putExtra("workTeamName", activity.workTeam == null ? null : activity.workTeam.getTeamName());
		activity.startActivity(intent);
	}
}
