package com.velnorel.android.activity.crm.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.testing.CrmServerRule;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Reminder settings set the check-in and check-out alarms, which bring up the reminders when they fire. */
@RunWith(RobolectricTestRunner.class)
public class SignRemindersTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	private static long next(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.getTimeInMillis() < System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}

	private static void pickTime(SignFragmentSignSettingActivity settings, int viewId, int hour, int minute) {
		settings.findViewById(viewId).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Saves the settings and runs the alarm service the save starts; returns the alarms then set. */
	private List<ShadowAlarmManager.ScheduledAlarm> save(SignFragmentSignSettingActivity settings) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			alarmManager.cancel(alarm.operation);
		}
		shadowOf(app).clearStartedServices(); // started before (the tracking the alarm service starts)
		settings.findViewById(R.id.sign_setting_activity_save_btn).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	private static String target(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void remindersAreSetAtTheChosenTimesAndFire() throws Exception {
		server.login();
		// as the attendance screen's setting button opens it
		SignFragmentSignSettingActivity settings = Robolectric.buildActivity(SignFragmentSignSettingActivity.class)
				.setup().get();
		((CheckBox) settings.findViewById(R.id.sign_setting_activity_sign_in_remind)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.sign_setting_activity_sign_out_remind)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.sign_setting_activity_shake_remind)).setChecked(true);
		pickTime(settings, R.id.sign_setting_activity_sign_in_time, 8, 30);
		pickTime(settings, R.id.sign_setting_activity_sign_out_time, 17, 45);

		// alarms at the next 08:30 and 17:45, each within a day's window
		List<ShadowAlarmManager.ScheduledAlarm> set = save(settings);
		assertEquals(2, set.size());
		ShadowAlarmManager.ScheduledAlarm checkInAlarm = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
			if (AlarmReceiver.class.getName().equals(target(alarm))) {
				checkInAlarm = alarm;
				assertEquals(next(8, 30), alarm.getTriggerAtMs());
			} else {
				assertEquals(SignOutAlarmReceiver.class.getName(), target(alarm));
				assertEquals(next(17, 45), alarm.getTriggerAtMs());
			}
			assertEquals(24 * 60 * 60 * 1000L, alarm.getWindowLengthMs());
		}
		// the screen shows the saved times when opened again
		SignFragmentSignSettingActivity again = Robolectric.buildActivity(SignFragmentSignSettingActivity.class)
				.setup().get();
		assertEquals("08:30", ((TextView) again.findViewById(R.id.sign_setting_activity_sign_in_time))
				.getText().toString());

		// the check-in alarm fires: its reminder opens the check-in screen, vibrating as chosen
		shadowOf(alarmManager).fireAlarm(checkInAlarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification checkIn = shadowOf(notifications).getNotification(100);
		Intent open = shadowOf(checkIn.contentIntent).getSavedIntent();
		assertEquals(SignFragmentSignInActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("signIn", open.getStringExtra("signType"));
		assertTrue(notifications.getNotificationChannel("signinout_1").shouldVibrate());

		// check-out some hours after the check-in: one alarm at check-in time + 9 h
		SharedPreferences p = app.getSharedPreferences("noteSwitchDate", 0);
		long signedIn = System.currentTimeMillis() - 60 * 60 * 1000L;
		p.edit().putLong("signInLongTime", signedIn).commit();
		((CheckBox) settings.findViewById(R.id.sign_setting_activity_sign_in_remind)).setChecked(false);
		((RadioButton) settings.findViewById(R.id.sign_setting_activity_sign_out_later_time)).setChecked(true);
		((EditText) settings.findViewById(R.id.sign_setting_activity_sign_out_later_hours)).setText("9");
		set = save(settings);
		assertEquals(1, set.size());
		assertEquals(SignOutAlarmReceiver.class.getName(), target(set.get(0)));
		assertEquals(signedIn + 9 * 60 * 60 * 1000L, set.get(0).getTriggerAtMs());

		// once checked out, the check-out alarm brings no reminder; before, it does
		p.edit().putBoolean("isNeedSignOut", false).commit();
		shadowOf(alarmManager).fireAlarm(set.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(notifications).getNotification(200));
		p.edit().putBoolean("isNeedSignOut", true).commit();
		new SignOutAlarmReceiver().onReceive(app, new Intent("ALARM_ACTION"));
		assertEquals("signOut", shadowOf(shadowOf(notifications).getNotification(200).contentIntent)
				.getSavedIntent().getStringExtra("signType"));
	}

	@Test
	public void theAlarmServiceRunsInTheForegroundOnItsOwnChannel() throws Exception {
		server.login();
		// as the settings' save starts it: from Android 8 its foreground notification needs a channel and an icon
		AlarmService service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
		Notification foreground = shadowOf(service).getLastForegroundNotification();
		assertNotNull(foreground.getChannelId());
		assertNotNull(notifications.getNotificationChannel(foreground.getChannelId()));
		assertNotNull(foreground.getSmallIcon());
	}

	@Test
	public void aCheckOutTimeAlreadyPastSetsNoAlarm() throws Exception {
		server.login();
		// checked in ten hours ago, reminded nine hours after check-in: that time is past
		app.getSharedPreferences("noteSwitchDate", 0).edit()
				.putLong("signInLongTime", System.currentTimeMillis() - 10 * 60 * 60 * 1000L).commit();
		SignFragmentSignSettingActivity settings = Robolectric.buildActivity(SignFragmentSignSettingActivity.class)
				.setup().get();
		((CheckBox) settings.findViewById(R.id.sign_setting_activity_sign_out_remind)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.sign_setting_activity_sign_out_later_time)).setChecked(true);
		((EditText) settings.findViewById(R.id.sign_setting_activity_sign_out_later_hours)).setText("9");
		assertTrue(save(settings).isEmpty());
	}
}
