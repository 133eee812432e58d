/*
 * Turns a scheduled reminder broadcast into a status-bar notification. onReceive sends intents
 * with a non-empty activityId to the task-due reminder, and all others to the redial/callback
 * reminder built from the account, contact and phone number extras. Both reminders follow the same
 * steps: on Android O and later they create a high-importance vibrating channel, while older
 * releases set ticker, time and default sound/vibration/lights instead. Each then posts with a
 * fixed id (20 for tasks, 10 for calls), so a new reminder of one kind replaces the one already
 * shown instead of stacking.
 */
package com.velnorel.android.activity.crm.phone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;

/**
 * 重拨/回电提醒类
 */
public class MyRemindReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		// An empty activityId counts as absent, so a broadcast carrying activityId "" goes to the
		// call reminder; a missing reminderMinutes extra reads as 0.
		if (intent.getStringExtra("activityId") != null
				&& !"".equals(intent.getStringExtra("activityId"))) {
			showEventReminder(context, intent.getStringExtra("activityId"),
					intent.getIntExtra("reminderMinutes", 0));
		} else {
			showCallReminder(context, intent.getStringExtra("accountName"),
					intent.getStringExtra("contactName"),
					intent.getStringExtra("phoneNumber"));
		}
	}

	/**
	 * 弹出Notification,任务到期提示
	 */
	private void showEventReminder(Context context, String activityId,
			int reminderMinutes) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		long when = System.currentTimeMillis();// 通知产生的时间，会在通知信息里显示
		// 设置任务期内容
		String contentText;
		// The minutes are shown as given: with reminderMinutes 15 the text says 15 minutes remain,
		// and 0 or a negative value appears literally.
		contentText = "你有一条任务设置的到期时间还有" + reminderMinutes + "分钟就到期了，请尽快处理！";

		// These extras (the activityId, systemType 4 and the eventMsgParam marker) are what
		// EventViewGraphActivity receives when the notification is tapped.
		Intent contentIntent = new Intent(context, EventViewGraphActivity.class);
		contentIntent.putExtra("activityId", activityId);
		contentIntent.putExtra("systemType", 4);
		contentIntent.putExtra("eventMsgParam", "eventCheckParam");
		// When tapped, activities above an existing instance are cleared. The PendingIntent below
		// uses request code 0 with FLAG_UPDATE_CURRENT, so a later task reminder rewrites the
		// extras of the existing pending intent, and the shown notification then opens the latest
		// activityId.
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 初始化意图
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder notificationBuilder = null;
		// Android O and later require a channel. Re-creating an existing channel id leaves a
		// single channel, so this runs safely on every reminder, but it cannot change that
		// channel's importance afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "eventremind_1";
			String CHANNEL_NAME = "任务提醒";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(
					CHANNEL_ID, CHANNEL_NAME, importance);
			notificationChannel.enableVibration(true);
			mNotificationManager.createNotificationChannel(notificationChannel);
			// This path uses the gth_logo icon and relies on the channel for vibration; the older
			// path below uses the im icon and DEFAULT_ALL.
			Notification notification = new Notification.Builder(context,
					CHANNEL_ID).setChannelId(CHANNEL_ID)
					.setCategory(Notification.CATEGORY_MESSAGE)
					.setSmallIcon(R.drawable.gth_logo).setContentTitle("任务通知提醒")
					.setContentText(contentText).setContentIntent(intent)
					.setAutoCancel(true) // 点击通知后自动清除通知
					.build();
			// 发出通知
			mNotificationManager.notify(20, notification);
		} else {
			// Releases before O have no channels, so sound, vibration and lights come from
			// setDefaults, and the shown time comes from setWhen.
			notificationBuilder = new Notification.Builder(context);
			// 设置通知的图标
			notificationBuilder.setSmallIcon(R.drawable.im);
			// 向系统状态栏显示通知的内容
			notificationBuilder.setTicker("我的通知栏标题");
			// 设置通知显示的标题
			notificationBuilder.setContentTitle("任务通知提醒");
			// 设置通知显示的内容
			notificationBuilder.setContentText(contentText);
			// 设置发出通知的时间
			notificationBuilder.setWhen(when);
			// 声音,震动,LED提醒
			notificationBuilder
					.setDefaults(Notification.DEFAULT_ALL);
			// 清除通知栏消息
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setContentIntent(intent);
			// 构建notification
			Notification notification = notificationBuilder.build();

			// 发出通知
			mNotificationManager.notify(20, notification);
		}
	}

	/**
	 * 弹出Notification,重拨/回电提示
	 */
	private void showCallReminder(Context context, String accountName,
			String contactName, String phoneNumber) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		long when = System.currentTimeMillis();// 通知产生的时间，会在通知信息里显示
		String contentText;
		// A null accountName or contactName is concatenated as the text "null".
		contentText = "现在你可以给" + accountName + "的" + contactName
				+ "重新拨打电话！！！";
		Intent contentIntent = new Intent();
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call;
		// a null phoneNumber produces "tel:null".
		contentIntent.setAction(Intent.ACTION_DIAL);
		contentIntent.setData(Uri.parse("tel:" + phoneNumber));

		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 初始化意图
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder notificationBuilder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A separate channel id lets call reminders be configured apart from task reminders.
			// Posting with id 10 keeps them from replacing task notifications, which use id 20.
			String CHANNEL_ID = "callremind_1";
			String CHANNEL_NAME = "电话提醒";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(
					CHANNEL_ID, CHANNEL_NAME, importance);
			notificationChannel.enableVibration(true);
			mNotificationManager.createNotificationChannel(notificationChannel);
			Notification notification = new Notification.Builder(context,
					CHANNEL_ID).setCategory(Notification.CATEGORY_MESSAGE)
					.setSmallIcon(R.drawable.gth_logo).setContentTitle("重拨/回电提醒")
					.setContentText(contentText).setContentIntent(intent)
					.setAutoCancel(true) // 点击通知后自动清除通知
					.build();
			// 发出通知
			mNotificationManager.notify(10, notification);
		} else {
			notificationBuilder = new Notification.Builder(context);
			// 设置通知的图标
			notificationBuilder.setSmallIcon(R.drawable.im);
			// 向系统状态栏显示通知的内容
			notificationBuilder.setTicker("我的通知栏标题");
			// 设置通知显示的标题
			notificationBuilder.setContentTitle("重拨/回电提醒");
			// 设置通知显示的内容
			notificationBuilder.setContentText(contentText);
			// 设置发出通知的时间
			notificationBuilder.setWhen(when);
			// 声音,震动,LED提醒
			notificationBuilder
					.setDefaults(Notification.DEFAULT_ALL);
			// 清除通知栏消息
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setContentIntent(intent);
			// 构建notification
			Notification notification = notificationBuilder.build();

			// 发出通知
			mNotificationManager.notify(10, notification);
		}
	}
}
