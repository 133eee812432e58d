package com.velnorel.android.activity.common;

import android.view.View;

/**
 * Menu icon of the work team list: opens or closes the main screen's sliding menu.
 */
class MenuClickListener implements View.OnClickListener {

	private final MyWorkTeamFragment fragment;

	MenuClickListener(MyWorkTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.mainActivity.toggleMenu();
	}
}
