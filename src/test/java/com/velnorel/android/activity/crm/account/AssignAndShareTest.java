package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An account assigned: colleagues picked, the related records chosen, the choice handed back. */
@RunWith(RobolectricTestRunner.class)
public class AssignAndShareTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void assignToColleaguesWithTheirRelatedRecords() throws Exception {
		server.login();
		AssignAndShareInitDataActivity assign = Robolectric.buildActivity(AssignAndShareInitDataActivity.class,
				new Intent().putExtra("entityName", "Account").putExtra("isAssignRelated", true)).setup().get();
		final LinearLayout sections = (LinearLayout) assign.findViewById(R.id.assign_and_share_activity_content);
		server.await(() -> sections.getChildCount() == 2);
		// the assign section: "all" and the three related entities of the server
		LinearLayout assignItems = (LinearLayout) sections.getChildAt(0).findViewById(R.id.generic_filter_activity_type_content_lay);
		assertEquals(4, assignItems.getChildCount());
		assignItems.getChildAt(1).performClick();

		assign.findViewById(R.id.assign_and_share_init_data_activity_share_at_et).performClick();
		Intent pick = shadowOf(assign).getNextStartedActivity();
		shadowOf(assign).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("list",
				"[{\"userId\":\"023-000000000000000000000000000000000201\",\"displayName\":\"王芳\"},"
						+ "{\"userId\":\"023-000000000000000000000000000000000202\",\"displayName\":\"李雷\"}]"));
		assertEquals("王芳,李雷", ((EditText) assign.findViewById(R.id.assign_and_share_init_data_activity_share_at_et))
				.getText().toString());
		assign.findViewById(R.id.assign_and_share_init_data_activity_phone_submit_btn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(assign).getResultCode());
		Intent result = shadowOf(assign).getResultIntent();
		assertEquals("023-000000000000000000000000000000000201,023-000000000000000000000000000000000202",
				result.getStringExtra("ids"));
		assertEquals("Contact", result.getStringExtra("relationAssignEntities"));
	}
}
