package com.velnorel.android.activity.pushchat.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.velnorel.android.activity.common.MyMessageWebViewActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import cn.jpush.android.api.LocalPushServer;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push arrives: it is shown on the notification bar; tapping it marks it read and opens what it is about. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private static final String MESSAGE_ID = "301-000000000000000000000000000000000001";
	private static final String ACTIVITY_ID = "004-000000000000000000000000000000000201";

	@Rule
	public CrmServerRule server = new CrmServerRule();

	@Test
	public void pushIsShownAndOpeningItOpensTheRecord() throws Exception {
		server.login();
		Application app = RuntimeEnvironment.getApplication();
		String extras = "{\"notificationType\":\"" + MESSAGE_ID + "$$$comment$$$" + ACTIVITY_ID + "$$$Activity\"}";
		int id = LocalPushServer.deliverNotification(app, "评论", "王经理评论了你的活动记录", extras);

		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(id);
		assertNotNull(shown);
		assertEquals("评论", shadowOf(shown).getContentTitle().toString());

		LocalPushServer.openNotification(app, id);
		Map<String, Object> row = CrmServer.state().find("MessageNotification", "msgId", MESSAGE_ID);
		// the record opens once the server has answered the read mark
		server.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Boolean.FALSE, row.get("unRead"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(EventViewGraphActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(ACTIVITY_ID, opened.getStringExtra("activityId"));
	}

	@Test
	public void anH5PushOpensItsPage() {
		Application app = RuntimeEnvironment.getApplication();
		int id = LocalPushServer.deliverNotification(app, "公告", "新版本", "{\"type\":\"h5\",\"url\":\"http://127.0.0.1/notice\"}");
		LocalPushServer.openNotification(app, id);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MyMessageWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notice", opened.getStringExtra("h5UrlStr"));
	}
}
