package com.velnorel.android.activity.addressbook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The search box of the units page: the list shows the colleagues whose name (or its pinyin) or mobile number holds the text, by unit.
 */
class UnitSearchWatcher implements TextWatcher {

	private final AddressBookActivity activity;

	UnitSearchWatcher(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterContacts(s.toString(), 2);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
