package com.velnorel.android.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Done mark of the contact picker: returns the picked names, numbers and count. */
class DoneClickListener implements View.OnClickListener {

	private final SelectMobileContactsToInviteRegister activity;

	DoneClickListener(SelectMobileContactsToInviteRegister activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("names", activity.selectedNames.toString());
		data.putStringArrayListExtra("contactNumbers", activity.selectedPhones);
		data.putExtra("count", String.valueOf(activity.selectedPhones.size()));
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
