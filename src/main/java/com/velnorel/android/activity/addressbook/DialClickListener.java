package com.velnorel.android.activity.addressbook;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.velnorel.android.adapter.ItemClickListener;

import java.util.Map;

/**
 * The dial icon of a colleague's row: opens the dialer with the colleague's mobile number.
 */
class DialClickListener implements ItemClickListener {

	private final AddressBookActivity activity;

	DialClickListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view, Map<String, String> itemData) {
		String mobilePhone = itemData.get("mobilePhone");
		if (!TextUtils.isEmpty(mobilePhone)) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobilePhone)));
		}
	}
}
