package com.velnorel.android.activity.pushchat;

import android.view.View;

/** A tab of the reminder screen shows its page (customized, to-do, shared, assigned). */
class ReminderTabClickListener implements View.OnClickListener {
	private final CustomReminderNotifyItemActivity activity;

	ReminderTabClickListener(CustomReminderNotifyItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int page;
		if (v == activity.customizedTab) {
			page = 0;
		} else if (v == activity.todoTab) {
			page = 1;
		} else if (v == activity.shareTab) {
			page = 2;
		} else {
			page = 3;
		}
		if (activity.viewPager.getAdapter() != null) {
			activity.viewPager.setCurrentItem(page);
		}
	}
}
