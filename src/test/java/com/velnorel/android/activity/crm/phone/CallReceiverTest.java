package com.velnorel.android.activity.crm.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.event.EventActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Phone: the registered receiver notices a dialled call, matches the number to an account, and opens the after-call activity record. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void dialledCallMatchedAndAfterCallScreenOpens() throws Exception {
		server.login();
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("accountId", "001-000000000000000000000000000000000555");
		account.put("accountName", "东湖物流");
		account.put("phone", "027-8888 6666");
		CrmServer.state().records("Account").add(account);

		Application application = RuntimeEnvironment.getApplication();
		Intent outgoing = new Intent("android.intent.action.NEW_OUTGOING_CALL");
		outgoing.putExtra("android.intent.extra.PHONE_NUMBER", "02788886666");
		VelnoRelCallReceiver receiver = new VelnoRelCallReceiver();
		receiver.onReceive(application, outgoing);
		receiver.onReceive(application, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "02788886666");
		Thread.sleep(1100);
		server.await(() -> true);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "02788886666");
		Intent after = shadowOf(application).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), after.getComponent().getClassName());
		assertEquals("001-000000000000000000000000000000000555", after.getStringExtra("accountId"));
		assertEquals("东湖物流", after.getStringExtra("accountName"));
		assertEquals("02788886666", after.getStringExtra("phoneNumber"));
	}

	/** The account of the number, the receiver told of the dialled number, and the call picked up: the lookup is on its way. */
	private TelephonyManager dialAndPickUp(String number) {
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("accountId", "001-000000000000000000000000000000000555");
		account.put("accountName", "东湖物流");
		account.put("phone", "027-8888 6666");
		CrmServer.state().records("Account").add(account);
		Application application = RuntimeEnvironment.getApplication();
		Intent outgoing = new Intent("android.intent.action.NEW_OUTGOING_CALL");
		outgoing.putExtra("android.intent.extra.PHONE_NUMBER", number);
		VelnoRelCallReceiver receiver = new VelnoRelCallReceiver();
		receiver.onReceive(application, outgoing);
		receiver.onReceive(application, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
		return telephony;
	}

	private static List<View> windows() {
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	@Test
	public void theCallWindowOpensTheDialledAccount() throws Exception {
		server.login();
		TelephonyManager telephony = dialAndPickUp("02788886666");
		server.await(() -> windows().size() == 1);
		windows().get(0).findViewById(R.id.fcw_openAccountDetail_btn).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AccountHomePageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("001-000000000000000000000000000000000555", opened.getStringExtra("accountId"));
		assertEquals("东湖物流", opened.getStringExtra("accountName"));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "02788886666");
	}

	@Test
	public void aCallEndedBeforeTheLookupAnswersLeavesNoWindow() throws Exception {
		server.login();
		TelephonyManager telephony = dialAndPickUp("02788886666");
		// hung up at once, before the server has answered who the number is
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "02788886666");
		server.awaitAnswers();
		assertTrue(windows().isEmpty());
	}
}
