package com.velnorel.android.activity.common;

import android.content.Intent;
import android.view.View;

import com.velnorel.android.activity.workteam.AddWorkTeamActivity;

/**
 * More icon of the work team list: opens the screen to create a team or join one.
 */
class MoreClickListener implements View.OnClickListener {

	private final MyWorkTeamFragment fragment;

	MoreClickListener(MyWorkTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), AddWorkTeamActivity.class));
	}
}
