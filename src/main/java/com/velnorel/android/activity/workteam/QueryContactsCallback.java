package com.velnorel.android.activity.workteam;

import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The company's users (userName and mobilePhone of each, ordered by name): shows them in the
 * picker in place of the phone's contacts.
 */
class QueryContactsCallback extends WiseResponseHandler {

	private final SelectContactsToInviteActivity activity;

	QueryContactsCallback(SelectContactsToInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		try {
			activity.jsonEntity = JsonUtils.parseDynamicListView(response);
			List<ContactBean> contacts = new ArrayList<ContactBean>();
			activity.phoneInfos = activity.jsonEntity.getData();
			for (Map<String, String> row : activity.phoneInfos) {
				ContactBean contact = new ContactBean();
				contact.setUserId(row.get("userId"));
				contact.setDisplayName(row.get("userName"));
				contact.setPhoneNum(row.get("mobilePhone"));
				contact.setSortKey(PinyinUtils.toPinyin(row.get("userName")));
				contacts.add(contact);
			}
			activity.contacts = contacts;
			activity.setupList(contacts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
