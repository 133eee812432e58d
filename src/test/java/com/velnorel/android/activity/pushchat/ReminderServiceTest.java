package com.velnorel.android.activity.pushchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.testing.CrmServerRule;
import com.velnorel.crmserver.CrmServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminder service sets an alarm the reminder minutes before a task's reminder time; the alarm shows the reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private final TimeZone zone = TimeZone.getDefault();

	/** The service schedules the day's reminders only: the test runs where it is about noon, so the task is due today. */
	@Before
	public void runAtNoon() {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void taskGetsAnAlarmBeforeItsReminderTimeThatShowsTheReminder() throws Exception {
		server.login();
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, 90);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		Map<String, Object> task = new LinkedHashMap<String, Object>();
		task.put("activityId", "004-000000000000000000000000000000000999");
		task.put("content", "回访客户");
		task.put("reminderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(due.getTime()));
		task.put("reminderMinutes", "30");
		task.put("owningUser", WiseApplication.getUserId());
		task.put("finished", "0");
		CrmServer.state().records("Activity").add(task);

		ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
		service.refreshReminders();
		service.refreshReminders(); // set again, the alarm replaces the one set before
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		server.await(() -> alarms.peekNextScheduledAlarm() != null);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(due.getTimeInMillis() - 30 * 60 * 1000L, alarm.triggerAtTime);

		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if ("任务通知提醒".equals(String.valueOf(shadowOf(notification).getContentTitle()))) {
				shown = notification;
			}
		}
		assertNotNull(shown);
		assertTrue(String.valueOf(shadowOf(shown).getContentText()).contains("30"));
	}

	@Test
	public void theServiceRunsInTheForegroundOnItsOwnChannel() throws Exception {
		server.login();
		// as the event forms start it: from Android 8 its foreground notification needs a channel and an icon
		ReminderService service = Robolectric.buildService(ReminderService.class).create().get();
		Notification foreground = shadowOf(service).getLastForegroundNotification();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(foreground.getChannelId());
		assertNotNull(manager.getNotificationChannel(foreground.getChannelId()));
		assertNotNull(foreground.getSmallIcon());
	}
}
