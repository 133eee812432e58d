package com.velnorel.android.activity.addressbook;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

/**
 * The address book's page changed: the tab of the page shown is marked, the other one not.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final AddressBookActivity activity;

	PageChangeListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.lastTab = activity.currentTab;
		activity.currentTab = position;
		activity.pageIndex = position;
		activity.tabLeftView.setTextColor(position == 0 ? Color.WHITE : Color.LTGRAY);
		activity.tabRightView.setTextColor(position == 1 ? Color.WHITE : Color.LTGRAY);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
