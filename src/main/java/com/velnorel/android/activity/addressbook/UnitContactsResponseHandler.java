package com.velnorel.android.activity.addressbook;

import com.velnorel.android.R;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.FieldComparator;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.Collections;

/**
 * The colleagues with their business units: shown on the units page, grouped by unit.
 */
class UnitContactsResponseHandler extends WiseResponseHandler {

	private final AddressBookActivity activity;

	UnitContactsResponseHandler(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		if (JsonUtils.hasErrorField(response)) {
			ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
			return;
		}
		DynamicListViewJsonEntity entity = JsonUtils.parseDynamicListView(response);
		Collections.sort(entity.getData(), new FieldComparator("businessUnitId"));
		activity.unitAdapter = new DynamicListViewAdapter(activity, entity, "AddressBook$",
				R.layout.address_book_list_item_view, "businessUnitId", "AddressBook$tvBusinessUnitId");
		activity.unitListView.setAdapter(activity.unitAdapter);
	}
}
