package com.velnorel.android.activity.addressbook;

import com.velnorel.android.R;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The colleagues (userName, mobilePhone): kept in the address book, ordered by name, shown under
 * their initial letters, with the dial and chat icons of each row wired.
 */
class ContactsResponseHandler extends WiseResponseHandler {

	private final AddressBookActivity activity;

	ContactsResponseHandler(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		if (JsonUtils.hasErrorField(response)) {
			ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
			return;
		}
		activity.responseEntity = JsonUtils.parseDynamicListView(response);
		activity.contacts = activity.responseEntity.getData();
		Collections.sort(activity.contacts, new FieldComparator("userName"));
		activity.contactAdapter = new DynamicListViewAdapter(activity, activity.responseEntity, "AddressBook$",
				R.layout.address_book_list_item_view, "userName", "AddressBookUserName");
		Map<String, ItemClickListener> controls = new HashMap<String, ItemClickListener>();
		controls.put("AddressBook$ivDial", new DialClickListener(activity));
		controls.put("AddressBook$ivChat", new ChatClickListener(activity));
		activity.contactAdapter.setOnItemControlClickListenerMap(controls);
		activity.contactListView.setAdapter(activity.contactAdapter);
		activity.alphabeticBar.setTextView(activity.letterOverlayView);
	}
}
