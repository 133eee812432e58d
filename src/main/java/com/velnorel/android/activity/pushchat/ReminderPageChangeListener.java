package com.velnorel.android.activity.pushchat;

import android.support.v4.view.ViewPager;

/** The shown page of the reminder screen highlights its tab. */
class ReminderPageChangeListener implements ViewPager.OnPageChangeListener {
	private final CustomReminderNotifyItemActivity activity;

	ReminderPageChangeListener(CustomReminderNotifyItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.selectedPage = position;
		if (position == 0) {
			activity.selectCustomizedTab();
		} else if (position == 1) {
			activity.selectTodoTab();
		} else if (position == 2) {
			activity.selectShareTab();
		} else {
			activity.selectAssignTab();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
