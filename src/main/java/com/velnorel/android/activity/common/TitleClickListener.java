package com.velnorel.android.activity.common;

import android.content.Intent;
import android.view.View;

import com.velnorel.android.activity.workteam.ShareLogActivity;

/**
 * Right-hand title of the work team list: opens the user's sharing history.
 */
class TitleClickListener implements View.OnClickListener {

	private final MyWorkTeamFragment fragment;

	TitleClickListener(MyWorkTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), ShareLogActivity.class));
	}
}
