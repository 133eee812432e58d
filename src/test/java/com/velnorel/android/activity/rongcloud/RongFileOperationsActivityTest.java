package com.velnorel.android.activity.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A file message of a chat, opened: its name and size, then downloaded from the server and opened in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class RongFileOperationsActivityTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void fileIsDownloadedAndOpenedByItsType() throws Exception {
		server.login();
		Intent intent = new Intent().putExtra("fileName", "report.txt").putExtra("fileSize", "18 B")
				.putExtra("realUrl", server.baseUrl() + "/chatFiles/report.txt");
		RongFileOperationsActivity activity = Robolectric.buildActivity(RongFileOperationsActivity.class, intent)
				.setup().get();
		assertEquals("(18 B)", ((TextView) activity.findViewById(R.id.rong_file_operation_topbar_fileSize)).getText().toString());

		activity.findViewById(R.id.rong_file_operation_file_download).performClick();
		server.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("text/plain", viewer.getType());
		assertTrue(viewer.getData().toString().endsWith("report.txt"));
	}
}
