package com.velnorel.android.activity.pushchat.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An attendance appeal opened from its notification: its details, then the audit sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceAppealAuditTest {
	private static final String APPEAL_ID = "310-000000000000000000000000000000000601";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	@SuppressWarnings("unchecked")
	public void pendingAppealIsShownAndAudited() throws Exception {
		server.login();
		Intent intent = new Intent().putExtra("relatedId", APPEAL_ID);
		AttendanceAppealAuditActivity activity = Robolectric.buildActivity(AttendanceAppealAuditActivity.class, intent)
				.setup().get();
		TextView reason = activity.findViewById(R.id.attendance_appeal_audit_infomation_activity_complaint_reason_value_tv);
		// the layout's placeholder text stands until the answer arrives
		server.await(() -> "外出拜访客户，忘记打卡".equals(reason.getText().toString()));
		assertEquals("李助理", ((TextView) activity.findViewById(R.id.attendance_appeal_audit_infomation_activity_attendance_value_tv)).getText().toString());
		// still pending: the auditor line and the save button show, the result block does not
		View save = activity.findViewById(R.id.attendance_appeal_audit_infomation_activity_save);
		assertEquals(View.VISIBLE, save.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.attendance_appeal_audit_infomation_activity_handle_result_layout).getVisibility());

		// a result not among the pick list is refused on the screen
		save.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.attendance_complaint_handle_dialog_sure).performClick();
		assertTrue(!activity.isFinishing());

		save.performClick();
		dialog = ShadowDialog.getLatestDialog();
		// the result is picked from the server's pick list
		dialog.findViewById(R.id.attendance_complaint_handle_dialog_content_lay).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView results = (ListView) popup.getChildAt(popup.getChildCount() - 1);
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertEquals("通过", ((TextView) dialog.findViewById(R.id.attendance_complaint_handle_dialog_handle_result)).getText().toString());
		((EditText) dialog.findViewById(R.id.attendance_complaint_handle_dialog_handle_desc_tv)).setText("已核实");
		dialog.findViewById(R.id.attendance_complaint_handle_dialog_sure).performClick();
		server.await(activity::isFinishing);

		Map<String, Object> fields = (Map<String, Object>) CrmServer.state()
				.find("AttendanceAppeal", "id", APPEAL_ID).get("fields");
		assertEquals("通过", ((Map<String, Object>) fields.get("handleResult")).get("label"));
		assertEquals("已核实", ((Map<String, Object>) fields.get("handleDesc")).get("value"));
	}
}
