package com.velnorel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.AccountPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login screen against the stand-in server, opened as the splash opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private MyLoginActivity screen;

	@Before
	public void openLogin() throws Exception {
		// the screen takes one login tap in five seconds; each test starts with a fresh tap
		Field lastClick = MyLoginActivity.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0L);
		Intent intent = new Intent(WiseApplication.getInstance(), MyLoginActivity.class).putExtra("isLogoff", true);
		screen = Robolectric.buildActivity(MyLoginActivity.class, intent).setup().get();
	}

	private void login(String account, String password) {
		((EditText) screen.findViewById(R.id.mylogin_activity_login_edit_account)).setText(account);
		((EditText) screen.findViewById(R.id.mylogin_activity_login_edit_pwd)).setText(password);
		screen.findViewById(R.id.mylogin_activity_login_btn_login).performClick();
	}

	/** Whether the screen has started the activity (the permission requests it starts are skipped). */
	private boolean opened(Class<?> activity) {
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The login stores the session, remembers the account for the next start and opens the main screen. */
	@Test
	public void successOpensTheMainScreen() {
		login(CrmServerRule.TEST_ACCOUNT, CrmServerRule.TEST_PASSWORD);
		server.await(() -> opened(MainGroupActivity.class));

		assertEquals("023-000000000000000000000000000000000101", WiseApplication.getUserId());
		assertEquals("演示用户", WiseApplication.getUserName());
		assertNotNull(WiseApplication.getMobileToken());
		List<String> menus = new ArrayList<String>();
		for (MobileNavMenu menu : WiseApplication.getNavMenus()) {
			menus.add(menu.getMenuName());
		}
		// the login answer's menus without the home page, which the main screen shows on its own
		assertEquals(Arrays.asList("Account", "Contact", "Activity", "Approval", "Fresh", "Task", "EventCalendar",
				"AccountPool", "Document", "Attendance", "User", "LeaveComments", "e__SalesOrder"), menus);
		AccountPreferences remembered = new AccountPreferences(screen);
		assertEquals(CrmServerRule.TEST_ACCOUNT, remembered.getAccount());
		assertTrue(remembered.isAutoLogin());
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		login(CrmServerRule.TEST_ACCOUNT, "wrong-password");
		server.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(WiseApplication.getUserId());
		assertFalse(opened(MainGroupActivity.class));
	}

	@Test
	public void emptyFieldIsRefusedByTheScreen() {
		login(CrmServerRule.TEST_ACCOUNT, "");
		assertEquals(screen.getString(R.string.mylogin_activity_account_empty_toast), ShadowToast.getTextOfLatestToast());
		server.await(() -> true);
		assertNull(WiseApplication.getUserId());
		assertFalse(screen.isFinishing());
	}
}
