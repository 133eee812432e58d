package com.velnorel.android.activity.crm.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.crmserver.CrmServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An appeal of an abnormal attendance, sent to an approver and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAppealTest {

	private static final String USER = "023-000000000000000000000000000000000101";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	@SuppressWarnings("unchecked")
	public void appealIsCheckedThenSubmittedForTheChosenApprover() throws Exception {
		server.login();
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("attendanceId", "070-appealed");
		row.put("createdBy", USER);
		row.put("createdOn", "2026-12-01 09:40:00");
		row.put("startWorkTime", "2026-12-01 09:40:00");
		row.put("endWorkTime", "2026-12-01 18:00:00");
		row.put("status", "1");
		CrmServer.state().records("Attendance").add(row);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceAppealActivity.class);
		intent.putExtra("attendanceId", "070-appealed");
		final AttendanceAppealActivity appeal = Robolectric.buildActivity(AttendanceAppealActivity.class, intent)
				.setup().get();
		final TextView summary = (TextView) appeal.findViewById(R.id.appeal_summary);
		server.await(() -> summary.getText().toString().contains("2026-12-01"));

		// the status list comes from the server
		appeal.findViewById(R.id.appeal_status).performClick();
		server.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) first(popup.getContentView(), ListView.class::isInstance);
		options.performItemClick(options.getChildAt(0), 0, 0);
		assertEquals("Normal", ((TextView) appeal.findViewById(R.id.appeal_status)).getText().toString());
		((TextView) appeal.findViewById(R.id.appeal_start_time)).setText("2026-12-01 09:00");
		((TextView) appeal.findViewById(R.id.appeal_end_time)).setText("2026-12-01 18:00");

		// without an approver it is refused
		appeal.findViewById(R.id.appeal_save_button).performClick();
		assertEquals(LanguageManager.get("noApprover"), ShadowToast.getTextOfLatestToast());

		appeal.findViewById(R.id.appeal_approver).performClick();
		Intent pick = shadowOf(appeal).getNextStartedActivityForResult().intent;
		Intent picked = new Intent().putExtra("list",
				"[{\"userId\":\"" + USER + "\",\"displayName\":\"演示用户\"}]");
		shadowOf(appeal).receiveResult(pick, Activity.RESULT_OK, picked);
		((TextView) appeal.findViewById(R.id.appeal_reason)).setText("Visited a customer first");
		final List<Map<String, Object>> appeals = CrmServer.state().records("AttendanceAppeal");
		final int before = appeals.size();
		appeal.findViewById(R.id.appeal_save_button).performClick();
		server.await(() -> appeals.size() == before + 1);
		Map<String, Map<String, Object>> sent = (Map<String, Map<String, Object>>) appeals.get(before).get("fields");
		assertEquals("070-appealed", sent.get("attendanceId").get("value"));
		assertEquals(USER, sent.get("approver").get("value"));
		assertEquals("0", sent.get("appealStatus").get("value"));
		assertEquals("2026-12-01 09:00:00", sent.get("appealStartWorkTime").get("value"));
		assertEquals("Visited a customer first", sent.get("reason").get("value"));
		server.await(appeal::isFinishing);
		assertTrue(appeal.isFinishing());
	}

	@Test
	public void anEmptyStatusListIsAskedForOnce() throws Exception {
		server.login();
		Object statuses = CrmServer.state().data("attendancePickLists");
		// the server has no attendance status set up
		CrmServer.state().putData("attendancePickLists", new LinkedHashMap<String, Object>());
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("attendanceId", "070-appealed");
		row.put("createdBy", USER);
		row.put("startWorkTime", "2026-12-01 09:40:00");
		row.put("endWorkTime", "2026-12-01 18:00:00");
		row.put("status", "1");
		CrmServer.state().records("Attendance").add(row);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceAppealActivity.class);
		intent.putExtra("attendanceId", "070-appealed");
		AttendanceAppealActivity appeal = Robolectric.buildActivity(AttendanceAppealActivity.class, intent).setup().get();
		server.awaitAnswers();

		// the tap asks again, gets the same empty list, and shows nothing to pick
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtils.getClient().getThreadPool();
		long sent = requests.getTaskCount();
		appeal.findViewById(R.id.appeal_status).performClick();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		long asked = requests.getTaskCount() - sent;
		// statuses again: asking on and on would end at the next answer
		CrmServer.state().putData("attendancePickLists", statuses);
		assertEquals(1, asked);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
