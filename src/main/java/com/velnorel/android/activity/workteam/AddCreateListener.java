package com.velnorel.android.activity.workteam;

import android.content.Intent;
import android.view.View;

/**
 * Create button of the add-team screen: opens the create-team screen.
 */
class AddCreateListener implements View.OnClickListener {

	private final AddWorkTeamActivity activity;

	AddCreateListener(AddWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CreatWorkTeamActivity.class);
		activity.startActivity(intent);
	}
}
