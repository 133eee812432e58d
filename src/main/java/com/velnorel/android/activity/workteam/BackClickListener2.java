package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the team picker: closes it without a selection.
 */
class BackClickListener2 implements View.OnClickListener {

	private final ShowMyAllWorkTeamActivity activity;

	BackClickListener2(ShowMyAllWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
