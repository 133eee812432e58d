package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Back arrow of the contact picker: closes it without a selection.
 */
class SelectBackListener implements View.OnClickListener {

	private final SelectContactsToInviteActivity activity;

	SelectBackListener(SelectContactsToInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
