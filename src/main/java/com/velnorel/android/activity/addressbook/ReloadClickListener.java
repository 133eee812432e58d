package com.velnorel.android.activity.addressbook;

import android.view.View;

/**
 * The reload icon of the address book: loads the colleagues again, by name and by unit.
 */
class ReloadClickListener implements View.OnClickListener {

	private final AddressBookActivity activity;

	ReloadClickListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadContacts();
		activity.loadContactsByUnit();
	}
}
