package com.velnorel.android.activity.addressbook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The search box of the colleagues page: the list shows the colleagues whose name (or its pinyin) or mobile number holds the text.
 */
class ContactSearchWatcher implements TextWatcher {

	private final AddressBookActivity activity;

	ContactSearchWatcher(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterContacts(s.toString(), 1);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
