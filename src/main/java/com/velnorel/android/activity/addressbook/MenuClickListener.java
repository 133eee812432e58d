package com.velnorel.android.activity.addressbook;

import android.view.View;

/**
 * The menu icon of the address book's title bar: leaves the address book.
 */
class MenuClickListener implements View.OnClickListener {

	private final AddressBookActivity activity;

	MenuClickListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
