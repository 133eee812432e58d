package com.velnorel.android.activity.customizable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.all;
import static com.velnorel.android.testing.Views.first;
import static com.velnorel.android.testing.Views.texts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.RealSpinnerSelection;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.HorizontalListView;
import com.velnorel.crmserver.CrmServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The work flow steps of a record, on its page opened from its list. */
@RunWith(RobolectricTestRunner.class)
public class WorkFlowStepsTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Rule
	public RealSpinnerSelection spinners = new RealSpinnerSelection();

	@Test
	public void anOrdersStepsAreWorkedOnInTheirOrder() throws Exception {
		server.login();
		// the orders' list as the main screen's 销售订单 opens it; the order's page from its row
		Intent listIntent = new Intent(WiseApplication.getInstance(), CustomizeActivity.class);
		listIntent.putExtra("entityName", "e__SalesOrder");
		CustomizeActivity list = Robolectric.buildActivity(CustomizeActivity.class, listIntent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.customizable_list_fgmt_xlistview);
		server.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		ListAdapter orders = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < orders.getCount(); i++) {
			View row = orders.getView(i, null, rows);
			if (texts(row).contains("首批设备订单")) {
				row.performClick();
			}
		}
		GenericHomePageActivity home = Robolectric.buildActivity(GenericHomePageActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		HorizontalListView strip = (HorizontalListView) home
				.findViewById(R.id.generic_home_page_activity_work_flow_layout_horizontal_listview);
		server.await(() -> strip.getChildCount() == 3);
		assertEquals(View.VISIBLE, home.findViewById(R.id.generic_home_page_activity_work_flow_layout).getVisibility());
		assertEquals("确认订单|安排发货|确认收款|", texts(strip));

		// the second step waits for the first
		strip.getChildAt(1).performClick();
		server.awaitAnswers();
		assertEquals(LanguageManager.translate("pleaseCompleteThePreviousStepFirst"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// the first step edits the order through the step's layout; saving it moves the flow on
		strip.getChildAt(0).performClick();
		server.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent editIntent = shadowOf(home).getNextStartedActivity();
		assertEquals("EDITPAGE", editIntent.getStringExtra("pageStatus"));
		GenericActivity edit = Robolectric.buildActivity(GenericActivity.class, editIntent).setup().get();
		server.await(() -> texts(edit.getWindow().getDecorView()).contains("备注"));
		assertTrue("only the step's fields", !texts(edit.getWindow().getDecorView()).contains("订单名称"));
		input(edit, "备注").setText("已与客户确认");
		edit.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> edit.isFinishing());
		assertEquals("已与客户确认", CrmServer.state().find("e__SalesOrder", "name", "首批设备订单").get("remark"));
		shadowOf(home).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		server.awaitAnswers();
		assertEquals(Color.WHITE, ((TextView) strip.getChildAt(0).findViewById(
				R.id.work_flow_horizontal_list_item_view_show_content)).getCurrentTextColor());

		// the second step now opens the new waybill's form; the waybill saved, the step is done
		strip.getChildAt(1).performClick();
		server.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent create = shadowOf(home).getNextStartedActivity();
		assertEquals("NEWPAGE", create.getStringExtra("pageStatus"));
		GenericActivity waybill = Robolectric.buildActivity(GenericActivity.class, create).setup().get();
		server.await(() -> texts(waybill.getWindow().getDecorView()).contains("运单名称"));
		input(waybill, "运单名称").setText("首批发货");
		waybill.findViewById(R.id.customizable_layout_header_saveBtn).performClick();
		server.await(() -> waybill.isFinishing());
		assertNotNull(CrmServer.state().find("Waybill", "name", "首批发货"));
		shadowOf(home).receiveResult(create, shadowOf(waybill).getResultCode(), shadowOf(waybill).getResultIntent());
		server.awaitAnswers();
		assertEquals(Color.WHITE, ((TextView) strip.getChildAt(1).findViewById(
				R.id.work_flow_horizontal_list_item_view_show_content)).getCurrentTextColor());
	}

	/** The input nearest the form's field label. */
	private static EditText input(Activity form, String label) {
		View holder = first(form.getWindow().getDecorView(),
				view -> view instanceof TextView && label.equals(((TextView) view).getText().toString().replace("*", "").trim()));
		while (first(holder, view -> view instanceof EditText) == null) {
			holder = (View) holder.getParent();
		}
		return (EditText) first(holder, view -> view instanceof EditText);
	}
}
