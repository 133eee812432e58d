package com.velnorel.android.activity.common;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.velnorel.android.model.crm.account.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (id, name, number, sort key, contact id, photo id, lookup key, in the
 * order queryPhoneContacts asks for them) and shows them in the invite picker.
 */
class ContactQueryHandler extends AsyncQueryHandler {

	private final SelectMobileContactsToInviteRegister activity;

	ContactQueryHandler(SelectMobileContactsToInviteRegister activity, ContentResolver resolver) {
		super(resolver);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactBean contact = new ContactBean();
				contact.setDisplayName(cursor.getString(1));
				contact.setPhoneNum(cursor.getString(2));
				contact.setSortKey(cursor.getString(3));
				contact.setContactId(cursor.getInt(4));
				contact.setPhotoId(cursor.getLong(5));
				contact.setLookUpKey(cursor.getString(6));
				contacts.add(contact);
			}
			cursor.close();
		}
		activity.contacts = contacts;
		activity.showContacts(contacts);
	}
}
