package com.velnorel.android.activity.workteam;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * Check mark of the picker: hands the picked people back (names as "[a, b]", their numbers and
 * contact ids joined by commas, and their count) and closes the picker.
 */
class ConfirmSelectListener implements View.OnClickListener {

	private final SelectContactsToInviteActivity activity;

	ConfirmSelectListener(SelectContactsToInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("names", activity.selectedNames.toString());
		data.putExtra("contactNumbers", TextUtils.join(",", activity.selectedPhones));
		data.putExtra("systemNumbers", TextUtils.join(",", activity.selectedIds));
		data.putExtra("count", String.valueOf(activity.selectedIds.size()));
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
