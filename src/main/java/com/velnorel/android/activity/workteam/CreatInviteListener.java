package com.velnorel.android.activity.workteam;

import android.content.Intent;
import android.view.View;

/**
 * The people field of the create-team screen: opens the contact picker, whose picks come back to onActivityResult.
 */
class CreatInviteListener implements View.OnClickListener {

	private final CreatWorkTeamActivity activity;

	CreatInviteListener(CreatWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SelectContactsToInviteActivity.class);
		activity.startActivityForResult(intent, 0);
	}
}
