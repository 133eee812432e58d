package com.velnorel.android.activity.workteam;

import android.content.Intent;
import android.view.View;

/**
 * Join button of the add-team screen: opens the team search.
 */
class AddEnterListener implements View.OnClickListener {

	private final AddWorkTeamActivity activity;

	AddEnterListener(AddWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, EnterWorkTeamActivity.class);
		activity.startActivity(intent);
	}
}
