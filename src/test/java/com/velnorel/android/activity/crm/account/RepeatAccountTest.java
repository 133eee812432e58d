package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The duplicate check of a new account with its contact: the same name written otherwise, or a
 * contact's mobile number, finds the existing account, which can be chosen to be overwritten; a
 * new name is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatAccountTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private String create(String entityData) {
		RequestParams params = new RequestParams();
		params.put("entityName", "Account");
		params.put("repeatType", "check");
		params.put("entityData", entityData);
		return server.post("mobileApp/newCreateAccountAndContact", params);
	}

	@Test
	public void aRepeatedAccountIsFoundAndChosenToBeOverwritten() throws Exception {
		server.login();
		String repeat = create("{\"Account.accountName\":\" ACME-trading\",\"Contact.contactName\":\"Ann\","
				+ "\"Contact.mobilePhone\":\"138 1111 2222\"}");
		JSONObject rem = new JSONObject(repeat).getJSONObject("repeat").getJSONObject("rem");
		assertEquals(1, rem.getJSONArray("data").length());
		assertEquals("accountName,mobilePhone", rem.getJSONArray("data").getJSONObject(0).getString("repeatFields"));

		Intent intent = new Intent().putExtra("repeatAccount", repeat).putExtra("idFieldName", "accountId")
				.putExtra("createPrivilege", true).putExtra("repeatPrivilege", true);
		RepeatAccountActivity repeats = Robolectric.buildActivity(RepeatAccountActivity.class, intent).setup().get();
		ListView list = (ListView) repeats.findViewById(R.id.repeat_account_activity_listview);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		((CheckBox) row.getChildAt(row.getChildCount() - 1)).setChecked(true);
		repeats.findViewById(R.id.repeat_account_activity_cover_btn).performClick();
		assertEquals(4050, shadowOf(repeats).getResultCode());
		assertEquals("001-000000000000000000000000000000000001", shadowOf(repeats).getResultIntent().getStringExtra("ids"));

		String saved = create("{\"Account.accountName\":\"Northwind Tools\",\"Contact.contactName\":\"Ivy\"}");
		assertTrue(new JSONObject(saved).getString("entityId").startsWith("001-"));
	}
}
