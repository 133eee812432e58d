package com.velnorel.android.activity.crm.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.other.RowsProvider;
import com.velnorel.crmserver.CrmServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.velnorel.android.utils.PermissionManager;

/** Phone: a dialled call is noticed, matched in the call log, and logged as a CRM call record. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@After
	public void forgetMenus() {
		WiseApplication.setNavMenus(new ArrayList<MobileNavMenu>());
	}


	private static void call(String number, long date, long seconds, int type) {
		RowsProvider.add(number, date, seconds, type);
	}

	private static void serveCallLog() {
		RowsProvider.serve(CallLog.AUTHORITY, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE);
	}

	@Test
	public void numberMatchingPicksTheDialledLine() {
		serveCallLog();
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		call("+86 139-1234-5678", now - 60000, 42, CallLog.Calls.OUTGOING_TYPE);
		call("13912345678", now - 1000, 0, CallLog.Calls.INCOMING_TYPE);
		call("021-55557777", now, 5, CallLog.Calls.OUTGOING_TYPE);

		assertTrue(PermissionManager.numbersMatch("0086 13912345678", "139 1234 5678"));
		assertFalse(PermissionManager.numbersMatch("13912345678", "13912345679"));
		assertFalse(PermissionManager.numbersMatch("", ""));

		// The newest outgoing call to that line, whatever its formatting; incoming calls don't count.
		Map<String, String> record = PermissionManager.findCallRecord(context, "13912345678");
		assertEquals("+86 139-1234-5678", record.get("cdpn"));
		assertEquals("1", record.get("state"));
		assertEquals("42", record.get("duration"));
		assertEquals(String.valueOf(now - 60000 + 42000), record.get("endTime"));
		// A call that was not answered has state 0; a line never dialled has no record.
		call("13800001111", now, 0, CallLog.Calls.OUTGOING_TYPE);
		assertEquals("0", PermissionManager.findCallRecord(context, "13800001111").get("state"));
		assertNull(PermissionManager.findCallRecord(context, "13700000000"));
	}

	/** The login's menus hold AppCall, and the app may call, read the call log and keep recordings. */
	private static Application allowAppCalls() {
		List<MobileNavMenu> menus = new ArrayList<MobileNavMenu>();
		MobileNavMenu appCall = new MobileNavMenu();
		appCall.setMenuName("AppCall");
		menus.add(appCall);
		WiseApplication.setNavMenus(menus);
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PHONE_NUMBERS",
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Android 11+: the recordings need the all-files access.
		ShadowEnvironment.addExternalDir("sdcard");
		shadowOf(application.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
				application.getApplicationInfo().uid, application.getPackageName(), AppOpsManager.MODE_ALLOWED);
		return application;
	}

	@Test
	public void outboundCallIsLoggedAsCallRecord() throws Exception {
		server.login();
		Application application = allowAppCalls();
		serveCallLog();

		Intent intent = new Intent(application, OutboundCallActivity.class);
		intent.putExtra("phone_number", "13912345678");
		intent.putExtra("account_id", "001-000000000000000000000000000000000777");
		OutboundCallActivity activity = Robolectric.buildActivity(OutboundCallActivity.class, intent).setup().get();
		// The dialler was asked to call the number.
		Intent dial = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13912345678", dial.getData().toString());

		// The call is picked up, lasts, and is hung up; the system logs it.
		TelephonyManager telephony = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13912345678");
		Thread.sleep(20);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "13912345678");
		call("139 1234 5678", System.currentTimeMillis() - 30000, 30, CallLog.Calls.OUTGOING_TYPE);
		// The log is read 4 s after the hang-up; the match is sent to the server as a call record.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		server.await(() -> !CrmServer.state().records("CallRecord").isEmpty());
		Map<String, Object> saved = CrmServer.state().records("CallRecord").get(0);
		assertEquals("139 1234 5678", saved.get("cdpn"));
		assertEquals("1", saved.get("state"));
		assertEquals("30", saved.get("duration"));
		assertEquals("001-000000000000000000000000000000000777", saved.get("accountId"));
		assertNotNull(saved.get("callRecordId"));
		assertTrue(activity.isFinishing());

		// The call log list shows the call as answered, its recording not uploaded yet.
		AccountCallLogActivity callLog = Robolectric.setupActivity(AccountCallLogActivity.class);
		final ListView calls = callLog.findViewById(R.id.call_log_list_view);
		server.await(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 1);
		View row = calls.getAdapter().getView(0, null, calls);
		assertEquals("001-000000000000000000000000000000000777",
				((TextView) row.findViewById(R.id.call_log_contact_name)).getText().toString());
		assertEquals("未上传", ((TextView) row.findViewById(R.id.call_log_call_status)).getText().toString());

		// The recording permission screen's last row opens the save log, which tells the steps.
		AccountCallRecordingPermissionActivity permissions = Robolectric.setupActivity(AccountCallRecordingPermissionActivity.class);
		LinearLayout rows = permissions.findViewById(R.id.activity_call_recording_permission_item_list_ll);
		assertEquals(7, rows.getChildCount());
		// The recording row opens the recording help.
		rows.getChildAt(4).findViewById(R.id.permission_status_tv).performClick();
		Intent help = shadowOf(permissions).getNextStartedActivity();
		assertEquals(CallRecordingHelpActivity.class.getName(), help.getComponent().getClassName());
		assertFalse(help.getBooleanExtra("isRecordingPathHelp", true));
		Robolectric.buildActivity(CallRecordingHelpActivity.class, help).setup();
		rows.getChildAt(6).findViewById(R.id.permission_status_tv).performClick();
		Intent logIntent = shadowOf(permissions).getNextStartedActivity();
		CallRecordSaveLogActivity log = Robolectric.buildActivity(CallRecordSaveLogActivity.class, logIntent).setup().get();
		final TextView logText = log.findViewById(R.id.tv_log_content);
		server.await(() -> logText.getText().toString().contains("创建通话记录22"));
		log.findViewById(R.id.btn_clear_log).performClick();
		server.await(() -> logText.getText().length() == 0);
		log.findViewById(R.id.call_record_save_log_back_btn).performClick();
		assertTrue(log.isFinishing());
	}

	@Test
	public void leavingTheCallLogDuringTheRecordingScanShowsNoPicker() throws Exception {
		server.login();
		allowAppCalls();
		File recordings = new File(Environment.getExternalStorageDirectory(), "Recordings");
		recordings.mkdirs();
		new File(recordings, "13912345678.mp3").createNewFile();
		RequestParams call = new RequestParams();
		call.put("entityName", "CallRecord");
		call.put("entityData", "{\"type\":\"6\",\"state\":\"1\",\"cdpn\":\"13912345678\"}");
		server.post("mobileApp/create", call);
		ActivityController<AccountCallLogActivity> screen = Robolectric.buildActivity(AccountCallLogActivity.class).setup();
		final ListView calls = screen.get().findViewById(R.id.call_log_list_view);
		server.await(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 1);
		// the row's upload starts the scan; the user goes back before it ends
		calls.getAdapter().getView(0, null, calls).findViewById(R.id.call_log_call_status).performClick();
		screen.get().findViewById(R.id.call_log_back_btn).performClick();
		screen.pause().stop().destroy();
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void turningTheScreenDuringTheCallDialsOnce() throws Exception {
		server.login();
		Application application = allowAppCalls();

		Intent intent = new Intent(application, OutboundCallActivity.class);
		intent.putExtra("phone_number", "13912345678");
		ActivityController<OutboundCallActivity> screen = Robolectric.buildActivity(OutboundCallActivity.class, intent).setup();
		assertEquals(Intent.ACTION_CALL, shadowOf(application).getNextStartedActivity().getAction());
		// the phone is turned while the call runs: the screen is made anew, the number is not dialled again
		screen.recreate();
		assertNull(shadowOf(application).getNextStartedActivity());
	}
}
