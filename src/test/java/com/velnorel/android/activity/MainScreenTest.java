package com.velnorel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.testing.CrmServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen shows the logged-in user and a tab for each menu of the login answer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void tabsFollowTheLoginMenus() throws Exception {
		server.login();
		MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.main_group_activity_title_tv);
		assertEquals("演示用户 (演示公司)",
				((TextView) main.findViewById(R.id.main_group_activity_user_tv)).getText().toString());

		LinearLayout tabBar = (LinearLayout) main.findViewById(R.id.main_group_activity_tab_bar);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			labels.add(((TextView) tabBar.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("首页", "客户", "联系人", "活动记录", "审批"), labels);
		assertEquals("首页", title.getText().toString());
		assertTrue(tabBar.getChildAt(0).isSelected());

		View approval = tabBar.getChildAt(4);
		approval.performClick();
		assertEquals("审批", title.getText().toString());
		assertTrue(approval.isSelected());
		assertFalse(tabBar.getChildAt(0).isSelected());

		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
