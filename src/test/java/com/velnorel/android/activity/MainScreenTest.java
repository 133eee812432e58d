package com.velnorel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.common.HomePageFragment;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.common.CRMActivity;
import com.velnorel.android.activity.common.MainWorkActivity;
import com.velnorel.android.testing.CrmServerRule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen shows the logged-in user, the home page, and a tab for each menu of the login
 * answer; a menu tab opens its part's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void homePageAndMenuTabsOpenTheirScreens() throws Exception {
		server.login();
		MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class).setup().get();
		assertEquals("演示用户 (演示公司)",
				((TextView) main.findViewById(R.id.main_group_activity_user_tv)).getText().toString());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_group_activity_content)
				instanceof HomePageFragment);
		// the home page counts the accounts changed this week (none in the seed)
		TextView changed = (TextView) main.findViewById(R.id.homepage_fragment_follow_up_count);
		server.await(() -> "0".equals(changed.getText().toString()));

		LinearLayout tabBar = (LinearLayout) main.findViewById(R.id.main_group_activity_tab_bar);
		List<String> labels = new ArrayList<String>();
		labels.add(((TextView) tabBar.getChildAt(0)).getText().toString());
		for (int i = 1; i < tabBar.getChildCount(); i++) {
			labels.add(((TextView) tabBar.getChildAt(i).findViewById(R.id.sliding_main_gridview_font)).getText().toString());
		}
		assertEquals(Arrays.asList("首页", "客户", "联系人", "活动记录", "审批"), labels);

		// accounts open after the server answers the contact-read privilege
		tabBar.getChildAt(1).performClick();
		server.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent accounts = shadowOf(main).getNextStartedActivity();
		assertEquals(CRMActivity.class.getName(), accounts.getComponent().getClassName());
		assertEquals("client", accounts.getStringExtra("flag"));

		tabBar.getChildAt(4).performClick();
		Intent approvals = shadowOf(main).getNextStartedActivity();
		assertEquals(MainWorkActivity.class.getName(), approvals.getComponent().getClassName());
		assertEquals("Approval", approvals.getStringExtra("fragment"));

		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedScreensAreLetGoByTheApplication() throws Exception {
		server.login();
		ActivityController<MainGroupActivity> main = Robolectric.buildActivity(MainGroupActivity.class).setup();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		main.get().finish();
		splash.get().finish();
		main.pause().stop().destroy();
		splash.pause().stop().destroy();
		Field open = WiseApplicationImpl.class.getDeclaredField("activities");
		open.setAccessible(true);
		List<?> activities = (List<?>) open.get(WiseApplication.getInstance());
		assertFalse(activities.contains(main.get()));
		assertFalse(activities.contains(splash.get()));
	}
}
