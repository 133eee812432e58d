/*
 * Builds contact spans for a pick flow. A click on a contact name hands that contact and its
 * account back to the calling activity instead of opening a contact page.
 */
package com.velnorel.android.adapter.crm.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Map;

public class AccountGroupClickListener {
	
	/**
	 * The map values are read at click time. The widget's context must be an Activity, since it is
	 * cast to set result code 200 with the picked ids and names and then finish.
	 */
	public LinkClickableSpan createContactPickSpan(final Map<String, String> contact, final Map<String, String> account) {
		LinkClickableSpan ret = new LinkClickableSpan() {
			@Override
			public void onClick(final View widget) {
				String contactId = contact.get("contactId");
				String accountId = account.get("accountId");
				String contactName = contact.get("contactName");
				String accountName = account.get("accountName");
				// if click the specified contact,
				// 'select' this contact and finish this activity, then data
				// will return to previous activity.
				Intent data = new Intent();
				data.putExtra("accountId", accountId);
				data.putExtra("contactId", contactId);
				data.putExtra("contactName", contactName);
				data.putExtra("accountName", accountName);
				data.putExtra("pageStatus", "AccountToContact");
				((Activity)widget.getContext()).setResult(200, data);
				((Activity)widget.getContext()).finish();
				
			}

		};
		return ret;
	}

}
