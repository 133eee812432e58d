package com.velnorel.android.activity.addressbook;

import android.content.Intent;
import android.view.View;

import com.velnorel.android.adapter.ItemClickListener;

import java.util.Map;

/**
 * The chat icon of a colleague's row: opens the colleague's details, from which the chat starts.
 */
class ChatClickListener implements ItemClickListener {

	private final AddressBookActivity activity;

	ChatClickListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view, Map<String, String> itemData) {
		Intent intent = new Intent(activity, DetailsUserDataActivity.class);
		intent.putExtra("userId", itemData.get("userId"));
		activity.startActivity(intent);
	}
}
