package com.velnorel.android.activity.common;

import android.content.Intent;
import android.view.View;

import com.velnorel.android.activity.workteam.EnterWorkTeamActivity;

/**
 * Search icon of the work team list: opens the team search, where a team is found and joined.
 */
class SearchClickListener implements View.OnClickListener {

	private final MyWorkTeamFragment fragment;

	SearchClickListener(MyWorkTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), EnterWorkTeamActivity.class));
	}
}
