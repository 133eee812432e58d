package com.velnorel.android.activity.workteam;

import android.view.View;

/**
 * Confirm text of the picker's bottom bar: the same as its check mark.
 */
class ConfirmInviteListener implements View.OnClickListener {

	private final SelectContactsToInviteActivity activity;

	ConfirmInviteListener(SelectContactsToInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new ConfirmSelectListener(activity).onClick(v);
	}
}
