package com.velnorel.android.activity.pushchat;

import android.view.View;

/** The back button of the reminder screen closes it. */
class ReminderBackClickListener implements View.OnClickListener {
	private final CustomReminderNotifyItemActivity activity;

	ReminderBackClickListener(CustomReminderNotifyItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
