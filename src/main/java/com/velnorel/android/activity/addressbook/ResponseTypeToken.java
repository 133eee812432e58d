package com.velnorel.android.activity.addressbook;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.model.DynamicListViewJsonEntity;

/**
 * The type the address book's list answers are read as.
 */
class ResponseTypeToken extends TypeToken<DynamicListViewJsonEntity> {

	ResponseTypeToken(AddressBookActivity activity) {
	}
}
