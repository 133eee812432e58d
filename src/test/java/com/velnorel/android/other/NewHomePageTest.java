package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.AAChartCore.AAChartCoreLib.AAChartConfiger.AASeriesElement;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.common.MainWorkActivity;
import com.velnorel.android.activity.common.NewHomePageFragment;
import com.velnorel.android.activity.crm.account.AccountOrContactListActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.model.MobilePanelMenu;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.testing.Views;
import com.velnorel.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A user whose login answer has useNewLayout=1 gets the new home page: the components of the server's
 * first panel, with the numbers the server counts, and a module opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHomePageTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	/** Logs the panel user in and keeps the session and panels as BaseLoginActivity.handleLoginSuccess does. */
	private void loginPanelUser() throws Exception {
		JSONObject login = server.login("panel@crm.test", "panel1234");
		List<MobilePanelMenu> panels = JsonUtils.fromJson(login.getString("panelList"),
				new TypeToken<List<MobilePanelMenu>>() {
				});
		WiseApplication.setPanelMenus(panels);
		WiseApplication.setUseNewLayout(login.getInt("useNewLayout") == 1);
		WiseApplication.setLoggedIn(true);
	}

	private static List<String> names(LinearLayout row) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			names.add(((TextView) row.getChildAt(i).findViewById(R.id.home_page_component_layout_name_tv)).getText()
					.toString());
		}
		return names;
	}

	@Test
	public void panelComponentsShowTheirNumbersAndModulesOpenTheirScreens() throws Exception {
		loginPanelUser();
		MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_group_activity_content)
				instanceof NewHomePageFragment);
		assertEquals("销售工作台",
				((TextView) main.findViewById(R.id.new_homepage_fragment_check_content_tv)).getText().toString());

		// the panel's components, row by row in the order of their places
		LinearLayout content = (LinearLayout) main.findViewById(R.id.new_homepage_fragment_content_layout);
		server.await(() -> content.getChildCount() == 4);
		LinearLayout firstRow = (LinearLayout) content.getChildAt(0);
		assertEquals(Arrays.asList("公海客户", "待办事项", "审批"), names(firstRow));
		assertEquals(Arrays.asList("客户"), names((LinearLayout) content.getChildAt(1)));

		// the server counts the accounts of the number's filter (two in the high seas) and the unread to-do reminders
		TextView highSeas = (TextView) firstRow.getChildAt(0).findViewById(R.id.home_page_component_layout_number_count);
		TextView todo = (TextView) firstRow.getChildAt(1).findViewById(R.id.home_page_component_layout_number_count);
		server.await(() -> "2".equals(highSeas.getText().toString()) && "1".equals(todo.getText().toString()));

		firstRow.getChildAt(2).performClick();
		Intent approvals = shadowOf(main).getNextStartedActivity();
		assertEquals(MainWorkActivity.class.getName(), approvals.getComponent().getClassName());
		assertEquals("Approval", approvals.getStringExtra("fragment"));

		firstRow.getChildAt(0).performClick();
		Intent accounts = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountOrContactListActivity.class.getName(), accounts.getComponent().getClassName());
		assertEquals("(isHighSea = '1')", accounts.getStringExtra("homeFilterSql"));
		assertEquals("公海客户", accounts.getStringExtra("homeFilterName"));
	}

	@Test
	public void chartShowsTheAnalysisAndNoticesOpenTheirPostsAndTheNoticeFeed() throws Exception {
		loginPanelUser();
		MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		LinearLayout content = (LinearLayout) main.findViewById(R.id.new_homepage_fragment_content_layout);
		server.await(() -> content.getChildCount() == 4 && ((ViewGroup) content.getChildAt(2)).getChildCount() == 1
				&& ((ViewGroup) content.getChildAt(3)).getChildCount() == 1);

		// the chart: the analysis of its component, summed by the server from the opportunities per stage
		AAChartView chart = Views.all(content.getChildAt(3), AAChartView.class).get(0);
		assertEquals("各阶段商机金额", chart.getChartModel().title);
		assertEquals(Arrays.asList("初步接洽", "方案报价"), Arrays.asList(chart.getChartModel().categories));
		assertEquals(Arrays.asList((Object) 12000.0, 38000.0),
				Arrays.asList(((AASeriesElement) chart.getChartModel().series[0]).data));

		// the notices: the feed's notice post, one page each; the card opens the post
		ViewPager notices = (ViewPager) main.findViewById(R.id.new_home_page_notice_component_view_pager);
		assertEquals(1, notices.getAdapter().getCount());
		assertEquals("元旦放假安排：1月1日至1月3日放假，1月4日正常上班",
				((TextView) main.findViewById(R.id.item_notice_data_view_tvContent)).getText().toString());
		assertEquals("王经理", ((TextView) main.findViewById(R.id.item_notice_data_view_OwningUser)).getText().toString());
		main.findViewById(R.id.item_notice_data_view_item_click).performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		FreshDetailActivity detail = Robolectric.buildActivity(FreshDetailActivity.class, post).setup().get();
		TextView owner = (TextView) detail.findViewById(R.id.fresh_detail_activity_tvOwningUser);
		server.await(() -> "王经理".equals(owner.getText().toString()));

		// "more" opens the feed list of the notices only
		main.findViewById(R.id.new_home_page_notice_component_more_notice).performClick();
		MainWorkActivity feed = Robolectric.buildActivity(MainWorkActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) feed.findViewById(R.id.event_list_information_lv);
		server.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == 1);
		TextView row = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.event_list_inform_tvContent);
		assertEquals("元旦放假安排：1月1日至1月3日放假，1月4日正常上班", row.getText().toString());
	}
}
