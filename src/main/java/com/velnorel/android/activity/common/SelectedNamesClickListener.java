package com.velnorel.android.activity.common;

import android.content.Intent;
import android.view.View;

/** The picked names of the invite screen: opens the phone contacts to pick whom to invite. */
class SelectedNamesClickListener implements View.OnClickListener {

	private final InviteRegisterActivity activity;

	SelectedNamesClickListener(InviteRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SelectMobileContactsToInviteRegister.class);
		intent.putExtra("inviteType", "register");
		activity.startActivityForResult(intent, 0);
	}
}
