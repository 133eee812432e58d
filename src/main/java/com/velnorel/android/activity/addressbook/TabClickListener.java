package com.velnorel.android.activity.addressbook;

import android.view.View;

/**
 * A tab title of the address book: shows its page (0 colleagues by name, 1 by unit).
 */
class TabClickListener implements View.OnClickListener {

	private final AddressBookActivity activity;
	private final int index;

	TabClickListener(AddressBookActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(index);
	}
}
