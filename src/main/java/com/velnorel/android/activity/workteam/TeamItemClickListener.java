package com.velnorel.android.activity.workteam;

import android.view.View;
import android.widget.AdapterView;

/**
 * A team row of the team picker: hands that team back to the caller.
 */
class TeamItemClickListener implements AdapterView.OnItemClickListener {

	private final ShowMyAllWorkTeamActivity activity;

	TeamItemClickListener(ShowMyAllWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onTeamSelected(view, position);
	}
}
