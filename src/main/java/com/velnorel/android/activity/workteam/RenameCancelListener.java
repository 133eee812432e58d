package com.velnorel.android.activity.workteam;

import android.content.DialogInterface;

/**
 * Cancel button of the rename dialog: closes it, the name unchanged.
 */
class RenameCancelListener implements DialogInterface.OnClickListener {

	private final ManageWorkTeamActivity activity;

	RenameCancelListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
