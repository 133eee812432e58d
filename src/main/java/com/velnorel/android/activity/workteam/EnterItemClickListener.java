package com.velnorel.android.activity.workteam;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A team found by the search: opens its detail screen, from which the user can join it.
 */
class EnterItemClickListener implements AdapterView.OnItemClickListener {

	private final EnterWorkTeamActivity activity;

	EnterItemClickListener(EnterWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, WorkTeamDetailActivity.class);
		intent.putExtra("curWorkTeam", activity.workTeams.get(position));
		activity.startActivity(intent);
	}
}
