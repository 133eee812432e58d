package com.velnorel.android.activity.crm.signin;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.velnorel.android.R;
import com.velnorel.android.service.YinYanTrackRules;

public class AlarmService extends Service {

	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// From API 26 a service started in the background must call startForeground soon after it
		// starts, or the system stops it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(3, foregroundNotification(this, "alarm_service", "AlarmService"));
		}
	}


	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(3, foregroundNotification(this, "alarm_service", "AlarmService"));
		}
		scheduleAlarms();
		// The attendance service also brings the tracking rule up to date and starts tracking.
		YinYanTrackRules.refresh(this);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The notification a service shows while it runs in the foreground: from API 26 it needs a
	 * channel, created here with low importance, and a small icon. The reminder and tracking
	 * services use it too.
	 */
	@TargetApi(26)
	public static Notification foregroundNotification(Service service, String channelId, String channelName) {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(channelId, channelName,
				NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(service, channelId)
				.setSmallIcon(R.drawable.gth_logo).build();
	}

	/**
	 * 根据提醒开关状态，设定闹钟安排提醒任务
	 */
	private void scheduleAlarms() {

		long now = System.currentTimeMillis();

		SharedPreferences p = getSharedPreferences("noteSwitchDate", Context.MODE_PRIVATE);

		if (p.getBoolean("isSave", false)) {
			if (p.getString("signInRemind", "").equals("true")) {

				long startTime = p.getLong("signInLongAlarmTime",0);
				// A stored time already past is rolled forward whole days, keeping its time of
				// day.
				if(startTime < now){//每天一次，提醒时间已过则顺延到下一个同一时刻
					startTime = nextFutureTime(startTime);
				}
				scheduleSignInAlarm(startTime);

			}
			if (p.getString("signOutRemind", "").equals("true")) {
				boolean isNeedSignOut = p.getBoolean("isNeedSignOut", true);

				if (p.getString("signOutType", "").equals("pointTime")) {
					long startTime = p.getLong("signOutLongAlarmTime",0);
					if(startTime < now){//每天一次，提醒时间已过则顺延到下一个同一时刻
						startTime = nextFutureTime(startTime);
					}
					scheduleSignOutAlarm(startTime,
							p.getString("signOutType", ""));

				} else if (p.getString("signOutType", "").equals("laterTime")) {
					// The "later" sign-out time is the sign-in time plus a stored offset; both
					// default to 0, and it is a one-shot alarm that is not rolled forward: a time
					// already past sets none.
					long startTime = p.getLong("signInLongTime",0) + p.getLong(
							"signOutLongLaterTime", 0);
					if (startTime >= now) {
						scheduleSignOutAlarm(startTime,
								p.getString("signOutType", ""));
					}
				}
			}
		}
	}

	private long nextFutureTime(long startTime){
		long now = System.currentTimeMillis();
		// Example: a time 2.5 days in the past gains 86400000 ms three times and ends half a day
		// ahead.
		while(startTime < now){
			startTime += 86400000;
		}
		return startTime;
	}

	/**
	 * 设定一个定时提醒签到的任务，得到点时之后从广播接收器AlarmReceiver中得到提醒
	 *
	 * @param n
	 *            任务执行的时间
	 */
	private void scheduleSignInAlarm(long n) {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, AlarmReceiver.class);
		i.setAction("ALARM_ACTION");

		// Request code 0 with no flags; the sign-out PendingIntent also uses 0 but targets another
		// receiver class, so the two do not replace each other.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		setDailyAlarm(am, n, pi);
	}

	/**
	 * 设定一个定时提醒签退的任务，得到点时之后从广播接收器SignOutAlarmReceiver中得到提醒
	 *
	 * @param n
	 *            任务执行的时间
	 */
	private void scheduleSignOutAlarm(long n, String stringType) {

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(this, SignOutAlarmReceiver.class);
		i.setAction("ALARM_ACTION");

		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
		if (stringType.equals("pointTime")) {
			setDailyAlarm(am, n, pi);
		} else if (stringType.equals("laterTime")) {
			am.set(AlarmManager.RTC_WAKEUP, n, pi);
		}
	}

	private void setDailyAlarm(AlarmManager manager, long time,
			PendingIntent intent) {
		// From API 19 setWindow lets the alarm fire anywhere in a 24-hour window after the time
		// and does not repeat; below 19 setRepeating fires daily.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			manager.setWindow(AlarmManager.RTC_WAKEUP, time, 24 * 60 * 60 * 1000, intent);
		} else {
			manager.setRepeating(AlarmManager.RTC_WAKEUP, time, 24 * 60 * 60 * 1000, intent);
		}
	}
}
