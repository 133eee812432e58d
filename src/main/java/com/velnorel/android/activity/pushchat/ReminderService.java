/*
 * Runs as a service that queries the server for the current user's unfinished activities whose
 * reminder time falls within today. Each time it is started, it sets one wake-up alarm per
 * activity that fires the reminder receiver. On Android O and later it moves itself to the
 * foreground in both onCreate and onStart. Bound clients get the instance through ReminderBinder
 * and can call refreshReminders to query and schedule again.
 */
package com.velnorel.android.activity.pushchat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.signin.AlarmService;
import com.velnorel.android.activity.crm.phone.MyRemindReceiver;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReminderService extends Service {

	private DynamicListViewJsonEntity listEntity;
	private List<Map<String, String>> reminders;

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(1, AlarmService.foregroundNotification(this, "reminder_service", "ReminderService"));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ReminderBinder();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(1, AlarmService.foregroundNotification(this, "reminder_service", "ReminderService"));
		}
		// Every start request schedules again from scratch; alarms for the same activity replace
		// earlier ones rather than stacking up.
		scheduleTodayReminders();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置当天的活动提醒任务
	 */
	private void scheduleTodayReminders() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();

		// The range spans the whole local calendar day; reminders whose time has already passed
		// are filtered out later in setReminderAlarm.
		String lastDay = sdf.format(cal.getTime()) + " 23:59:59";
		String firstDay = sdf.format(cal.getTime()) + " 00:00:00";

		// 获取起始时间和结束时间内的任务
		LogUtils.log("firstDay-lastDay", firstDay + "--" + lastDay);

		RequestParams rp = new RequestParams();
		rp.put("firstResult", "0");
		// At most 500 activities are requested, and the requested field names are joined with
		// "@@@".
		rp.put("maxResults", "500");
		rp.put("entityName", "Activity");
		rp.put("fieldNames", new StringBuilder("activityId").append("@@@")
				.append("content").append("@@@").append("reminderTime")
				.append("@@@").append("reminderMinutes").append("@@@")
				.append("createdBy").append("@@@").append("createdOn")
				.toString());

		// String.format inserts the user id and both day bounds; the range excludes exactly
		// 00:00:00 and includes 23:59:59.
		String searchCriteria = " (owningUser='%s') and (finished=0) and (reminderTime > '%s') and (reminderTime <= '%s') order by createdOn desc ";
		rp.put("criteria",
				String.format(searchCriteria, WiseApplication.getUserId(), firstDay,
						lastDay));

		HttpUtils.request("mobileApp/queryListView", rp, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {

				LogUtils.log("AsyncHttpClient", response);

				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(ReminderService.this, JsonUtils.getErrorText(response, ""));

				} else {
					listEntity = JsonUtils.toListViewEntity(response);
					if (listEntity != null) {
						reminders = listEntity.getData();
						if (reminders != null) {
							if (reminders.size() > 0) {
								for (Map<String, String> reminder : reminders) {
									// 可提醒时间
									String reminderTime = reminder
											.get("reminderTime");
									// reminderMinutes is parsed as an int, so a missing or
									// non-numeric value throws here and the remaining reminders in
									// this response are not scheduled.
									int reminderMinutes = Integer
											.parseInt(reminder
													.get("reminderMinutes"));
									String activityId = reminder
											.get("activityId");

									// 将日期与时间之间的分隔符替换为空格后解析
									Date trigger = DateUtils.parseDateTime(reminderTime.replace(reminderTime.substring(10,11), " "));

									// Negative lead times get no alarm; zero fires at the reminder
									// time itself.
									if (reminderMinutes >= 0) {
										setReminderAlarm(true, trigger, reminderMinutes, activityId);
									}
								}
							}
						}
					}
				}
			}

		});
	}

	private void setReminderAlarm(boolean enabled, Date trigger, int reminderMinutes, String activityId) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this, MyRemindReceiver.class);

		intent.putExtra("activityId", activityId);
		intent.putExtra("reminderMinutes", reminderMinutes);

		// The request code is the hash of activityId together with FLAG_UPDATE_CURRENT, so
		// scheduling the same activity again updates its pending broadcast, and cancel with the
		// same id matches it.
		PendingIntent sender = PendingIntent.getBroadcast(this, String.valueOf(activityId).hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (enabled) {
			// The alarm time is the reminder time minus reminderMinutes in milliseconds; for 15
			// minutes that is 900000 ms earlier. If that moment is not after now, no alarm is set.
			long triggerMillis = trigger.getTime();
			long currentMillis = System.currentTimeMillis();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

			LogUtils.log("trigger", trigger.toString() + "--" + sdf.format(trigger).toString() + "--" + triggerMillis);

			// 提醒时间：毫秒数
			long reminderMillis = reminderMinutes * 60 * 1000;
			// 提醒时间：活动开始时间前一定的提前时间triggerMillis-reminderMillis
			triggerMillis = triggerMillis - reminderMillis;

			LogUtils.log("activityId", activityId);
			LogUtils.log("triggerMillis", trigger.toString()+"--"+triggerMillis+"--"+currentMillis);

			// 仅当提醒时间晚于当前时间时才设置闹钟
			if (currentMillis < triggerMillis) {
				am.set(AlarmManager.RTC_WAKEUP, triggerMillis, sender);
			}
		} else {
			am.cancel(sender);
		}
	}

	/**
	 * Entry point for bound clients; it runs the same query and scheduling as a start request,
	 * without calling startForeground.
	 */
	public void refreshReminders() {
		this.scheduleTodayReminders();
	}

	public class ReminderBinder extends Binder {

		public ReminderService getService() {
			return ReminderService.this;
		}
	}
}
