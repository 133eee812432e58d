package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.GoldExchangeActivity;
import com.velnorel.android.activity.common.GoldExchangeApproverActivity;
import com.velnorel.android.activity.common.GoldExchangeDetailsActivity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gold exchange: pick goods in the gold mall, a count and an approver, and ask for the exchange. */
@RunWith(RobolectricTestRunner.class)
public class GoldExchangeTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void exchangeGoodsWithApproval() throws Exception {
		server.login();
		GoldExchangeActivity mall = Robolectric.setupActivity(GoldExchangeActivity.class);
		final GridView grid = mall.findViewById(R.id.gold_exchange_list_view_activity_gridview);
		server.await(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("不锈钢保温杯", ((TextView) first.findViewById(R.id.gold_exchange_acticity_gridview_item_title)).getText().toString());
		first.findViewById(R.id.gold_exchange_acticity_gridview_item_conversion_btn).performClick();
		Intent detailsIntent = shadowOf(mall).getNextStartedActivity();
		GoldExchangeDetailsActivity details = Robolectric.buildActivity(GoldExchangeDetailsActivity.class, detailsIntent).setup().get();

		// Two at 30 gold make 60; without an approver nothing is asked.
		((EditText) details.findViewById(R.id.gold_exchange_details_activity_count_et)).setText("2");
		assertTrue(((TextView) details.findViewById(R.id.gold_exchange_details_activity_total_gold_tv)).getText().toString().startsWith("60"));
		details.findViewById(R.id.gold_exchange_details_activity_exchange_lay).performClick();
		assertTrue(CrmServer.state().records("GoldExchange").isEmpty());

		// The approver is picked from the users.
		details.findViewById(R.id.gold_exchange_details_activity_approver_tv).performClick();
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		GoldExchangeApproverActivity approvers = Robolectric.buildActivity(GoldExchangeApproverActivity.class, pick).setup().get();
		final ListView list = approvers.findViewById(R.id.select_contacts_tosend_activity_listview);
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// The list has a header row: row i shows contact i - 1.
		int manager = -1;
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ContactBean && "王经理".equals(((ContactBean) item).getDisplayName())) {
				manager = i;
			}
		}
		list.performItemClick(null, manager, manager);
		assertTrue(approvers.isFinishing());
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(approvers).getResultIntent());
		assertEquals("王经理", ((TextView) details.findViewById(R.id.gold_exchange_details_activity_approver_tv)).getText().toString());

		details.findViewById(R.id.gold_exchange_details_activity_exchange_lay).performClick();
		// the screen closes once it has the server's answer, after the record is stored
		server.await(details::isFinishing);
		Map<String, Object> exchange = CrmServer.state().records("GoldExchange").get(0);
		assertEquals(60, exchange.get("goldValue"));
		assertEquals("023-000000000000000000000000000000000102", exchange.get("approver"));
		assertEquals("pending", exchange.get("approvalStatus"));
	}

	@Test
	public void loadingMoreApproversAddsNoUserTwice() throws Exception {
		server.login();
		// a full first page of 100 users leaves the footer to load more
		for (int i = CrmServer.state().users().size(); i < 100; i++) {
			Map<String, Object> user = new java.util.LinkedHashMap<String, Object>();
			user.put("userId", "023-1" + i);
			user.put("userName", "同事" + i);
			CrmServer.state().users().add(user);
		}
		GoldExchangeApproverActivity approvers = Robolectric.setupActivity(GoldExchangeApproverActivity.class);
		final ListView list = approvers.findViewById(R.id.select_contacts_tosend_activity_listview);
		server.await(() -> list.getAdapter() != null);
		assertEquals(102, list.getAdapter().getCount()); // header, 100 users, footer
		list.getAdapter().getView(101, null, list).performClick();
		server.awaitAnswers();
		assertEquals(102, list.getAdapter().getCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void goodsWithoutAPriceTakeNoCount() throws Exception {
		server.login();
		Map<String, Object> unpriced = new java.util.LinkedHashMap<String, Object>();
		unpriced.put("goodsId", "033-000000000000000000000000000000000009");
		unpriced.put("goodsName", "纪念品");
		unpriced.put("description", "年会纪念品");
		unpriced.put("photoFileUrl", "");
		((java.util.List<Map<String, Object>>) CrmServer.state().data("goldGoods")).add(unpriced);
		GoldExchangeActivity mall = Robolectric.setupActivity(GoldExchangeActivity.class);
		final GridView grid = mall.findViewById(R.id.gold_exchange_list_view_activity_gridview);
		server.await(() -> grid.getAdapter() != null);
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.gold_exchange_acticity_gridview_item_conversion_btn).performClick();
		GoldExchangeDetailsActivity details = Robolectric
				.buildActivity(GoldExchangeDetailsActivity.class, shadowOf(mall).getNextStartedActivity()).setup().get();

		// a count typed for goods without a price: the count goes back to 0, and so does the total
		EditText count = details.findViewById(R.id.gold_exchange_details_activity_count_et);
		count.requestFocus();
		shadowOf(details).setCurrentFocus(count);
		count.setText("2");
		assertEquals("0", count.getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.gold_exchange_details_activity_total_gold_tv)).getText().toString().startsWith("0"));
	}
}
