package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Business information: companies found by name, one company's details taken over, an account name picked. */
@RunWith(RobolectricTestRunner.class)
public class BusinessInfoTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void lookUpACompanyAndTakeItsDetails() throws Exception {
		server.login();
		JSONArray found = new JSONArray().put(new JSONObject().put("label", "Acme Trading Co., Ltd.").put("value", "BI-001"))
				.put(new JSONObject().put("label", "Acme Robotics Inc.").put("value", "BI-002"));
		Intent listIntent = new Intent().putExtra("businessResponse", found.toString()).putExtra("searchVal", "Acme");
		AccountBusinessInfomationListActivity list = Robolectric
				.buildActivity(AccountBusinessInfomationListActivity.class, listIntent).setup().get();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.account_business_infomation_list_activity_content);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).performClick();
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("BI-002", detailIntent.getStringExtra("businessId"));

		ActivityController<AccountBusinessInfomationActivity> detail = Robolectric
				.buildActivity(AccountBusinessInfomationActivity.class, detailIntent).setup();
		final LinearLayout info = (LinearLayout) detail.get().findViewById(R.id.account_business_infomation_activity_content);
		server.await(() -> info.getChildCount() > 0);
		TextView firstValue = (TextView) info.getChildAt(0).findViewById(R.id.account_business_infomation_activity_text_build_value_et);
		assertEquals("Acme Robotics Inc.", firstValue.getText().toString());
		detail.get().findViewById(R.id.account_business_infomation_activity_save).performClick();
		assertEquals(10002, shadowOf(detail.get()).getResultCode());
		JSONObject taken = new JSONObject(shadowOf(detail.get()).getResultIntent().getStringExtra("businessResponse"));
		assertEquals("88 Science Park", taken.getJSONObject("data").getString("address"));
	}

	@Test
	public void pickAnAccountNameFromTheBusinessInformation() throws Exception {
		server.login();
		Intent intent = new Intent().putExtra("accountName", "Harbour").putExtra("entityName", "Account");
		SelectAccountFromBusinessInfoActivity select = Robolectric.buildActivity(SelectAccountFromBusinessInfoActivity.class,
				intent).setup().get();
		final ListView results = (ListView) select.findViewById(R.id.select_tag_activity_all_tag_listview);
		server.await(() -> results.getAdapter() != null);
		assertEquals(1, results.getAdapter().getCount());
		shadowOf(results).performItemClick(0);
		assertEquals(2019, shadowOf(select).getResultCode());
		assertEquals("Harbour Shipping Ltd.", shadowOf(select).getResultIntent().getStringExtra("AccountName"));
		assertTrue(select.isFinishing());
	}
}
