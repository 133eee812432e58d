package com.velnorel.android.activity.addressbook;

/**
 * A tab of the address book was chosen: shows its page (0 colleagues by name, 1 by unit).
 */
class TabSelectListener {

	private final AddressBookActivity activity;

	TabSelectListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	void onTabSelected(int index) {
		activity.viewPager.setCurrentItem(index);
	}
}
