package com.velnorel.android.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mobeta.android.dslv.DragSortListView;
import com.velnorel.android.R;
import com.velnorel.android.activity.common.CRMActivity;
import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.activity.common.HomePagerSettingActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.common.MainWorkActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The home page's 个性化 offers every menu of the login (the main screen's tabs keep to the nav bar's
 * four); the menus picked, in the order left, fill the home page's grid and open their parts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageSettingTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private static List<String> labels(GridView grid) {
		List<String> labels = new ArrayList<String>();
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getChildCount(); i++) {
			labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.sliding_main_gridview_font)).getText().toString());
		}
		return labels;
	}

	@Test
	public void menusPickedThroughPersonalisationOpenTheirParts() throws Exception {
		server.login();
		MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		assertEquals(5, ((android.view.ViewGroup) main.findViewById(R.id.main_group_activity_tab_bar)).getChildCount());
		GridView grid = (GridView) main.findViewById(R.id.sliding_main_gridview);
		String personalise = LanguageManager.getString("individualization");
		assertEquals(personalise, labels(grid).get(0));
		grid.getChildAt(0).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(HomePagerSettingActivity.class.getName(), request.intent.getComponent().getClassName());

		HomePagerSettingActivity setting = Robolectric.buildActivity(HomePagerSettingActivity.class, request.intent).setup().get();
		DragSortListView list = setting.findViewById(R.id.dslvList);
		// nothing added yet: the "not added" divider, then the login's thirteen menus
		assertEquals(14, list.getAdapter().getCount());
		list.remove(13);  // 销售订单
		list.remove(9);   // 客户池
		list.remove(8);   // 任务
		list.drop(1, 0);  // 客户池 first
		setting.findViewById(R.id.custom_add_filter_items_activity_save_btn).performClick();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		assertEquals(List.of("客户池", "销售订单", "任务", personalise, "", ""), labels(grid));

		grid.getChildAt(0).performClick();
		Intent pool = shadowOf(main).getNextStartedActivity();
		assertEquals(CRMActivity.class.getName(), pool.getComponent().getClassName());
		assertEquals("AccountPool", pool.getStringExtra("entityName"));
		grid.getChildAt(1).performClick();
		Intent orders = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomizeActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals("e__SalesOrder", orders.getStringExtra("entityName"));

		// 任务 lists the events of the task type alone (a done one: the list opens on its done tab)
		RequestParams task = new RequestParams();
		task.put("entityName", "Activity");
		task.put("entityData", "{\"systemTypeCode\":\"4\",\"content\":\"整理年度客户名单\",\"finished\":\"1\"}");
		server.post("mobileApp/create", task);
		grid.getChildAt(2).performClick();
		MainWorkActivity tasks = Robolectric.buildActivity(MainWorkActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView rows = (ListView) tasks.findViewById(R.id.event_list_information_lv);
		server.await(() -> rows.getAdapter() != null
				&& rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		shadowOf(rows).populateItems();
		assertEquals(LanguageManager.translate("activityTypeTask"), ((TextView) tasks.findViewById(R.id.event_list_inform_title_tv)).getText().toString());
		assertEquals("整理年度客户名单", ((TextView) rows.findViewById(R.id.event_list_inform_tvContent)).getText().toString());
	}
}
