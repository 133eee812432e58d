package com.velnorel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.AccountPreferences;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher: the service agreement on first launch, then the login or the saved login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private Dialog agreement(SplashActivity splash) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("服务协议和隐私政策", ((TextView) dialog.findViewById(R.id.app_eixt_warn_title_tv)).getText());
		return dialog;
	}

	@Test
	public void declineClosesAndAgreeRemembersAndOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = agreement(splash);
		TextView decline = (TextView) dialog.findViewById(R.id.app_exit_cancle);
		assertEquals("暂不使用", decline.getText());
		decline.performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(new AccountPreferences(splash).isAgreementAccepted());

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView agree = (TextView) agreement(splash).findViewById(R.id.app_exit_sure);
		assertEquals("同意", agree.getText());
		agree.performClick();
		assertTrue(new AccountPreferences(splash).isAgreementAccepted());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MyLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterLaunchWithoutSavedLoginOpensLoginOrTheGestureCheck() {
		new AccountPreferences(WiseApplication.getInstance()).setAgreementAccepted(true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		server.await(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MyLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLogoff", false));

		// with the gesture lock on, the gesture check comes first
		WiseApplication.getInstance().getSharedPreferences("OPEN_GESTRUE", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean("OpenGesture", true).commit();
		SplashActivity locked = Robolectric.buildActivity(SplashActivity.class).setup().get();
		server.await(locked::isFinishing);
		Intent gesture = shadowOf(locked).getNextStartedActivity();
		assertEquals(com.velnorel.android.setting.GestureVerifyActivity.class.getName(), gesture.getComponent().getClassName());
		assertFalse(gesture.getBooleanExtra("isAlreadyLogin", true));
	}

	@Test
	public void laterLaunchWithTheRememberedAccountLogsInToTheMainScreen() throws Exception {
		AccountPreferences prefs = new AccountPreferences(WiseApplication.getInstance());
		prefs.setAgreementAccepted(true);
		// what a login on the login screen remembers
		prefs.setLoginName(CrmServerRule.TEST_ACCOUNT);
		prefs.setLoginPassword(CrmServerRule.TEST_PASSWORD);
		prefs.setRememberPassword(true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the login's last step (setupPushAndSession) done, the splash waits out the rest of its five
		// seconds without holding the main thread: the jump is a task of its own
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		ChatSettings push = WiseApplication.getInstance().getPushMsgPrefs();
		long end = System.currentTimeMillis() + 30000;
		while (push.getLoginState() != 1) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			if (main.isIdle()) {
				Thread.sleep(10);
			} else {
				main.runOneTask();
			}
		}
		assertFalse(splash.isFinishing());
		server.awaitAnswers();
		main.idleFor(Duration.ofSeconds(5));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("演示用户", WiseApplication.getUserName());
	}
}
