package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Rename button of the team creator: opens the rename dialog.
 */
class RenameClickListener implements View.OnClickListener {

	private final ManageWorkTeamActivity activity;

	RenameClickListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showRenameDialog();
	}
}
