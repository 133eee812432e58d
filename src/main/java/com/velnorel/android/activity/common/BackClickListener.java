package com.velnorel.android.activity.common;

import android.app.Activity;
import android.view.View;

/** Back arrow of the contact picker: closes it without a choice. */
class BackClickListener implements View.OnClickListener {

	private final SelectMobileContactsToInviteRegister activity;

	BackClickListener(SelectMobileContactsToInviteRegister activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
