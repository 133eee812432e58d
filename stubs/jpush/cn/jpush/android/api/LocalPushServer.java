// Stand-in for the JPush Android client (cn.jpush.android.*): the push server's side, which can't be had.
// A test (or the launcher) hands it a notification or a custom message; it shows the notification on the
// device's notification bar the way the app's builder says, keeps it, and gives the app's receivers the
// broadcasts the real client sends (the cn.jpush.android.intent.* actions for plain receivers, and
// RECEIVE_MESSAGE for JPushMessageReceiver subclasses). openNotification is the user tapping it.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class LocalPushServer {
	public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
	public static final String EXTRA_EVENT = "cn.jpush.android.standin.EVENT";
	static final String CHANNEL = "jpush_standin";
	static int nextId = 1;
	static final List<NotificationMessage> shown = new ArrayList<NotificationMessage>();

	/** Delivers a notification; returns its id, or -1 when the app stopped push. */
	public static synchronized int deliverNotification(Context context, String title, String alert, String extrasJson) {
		if (JPushInterface.isPushStopped(context)) {
			return -1;
		}
		NotificationMessage message = new NotificationMessage();
		message.notificationId = nextId++;
		message.msgId = String.valueOf(System.currentTimeMillis()) + message.notificationId;
		message.notificationTitle = title;
		message.notificationContent = alert;
		message.notificationExtras = extrasJson == null ? "" : extrasJson;
		shown.add(message);

		Intent opened = eventIntent(context, "cn.jpush.android.intent.NOTIFICATION_OPENED", message);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, message.notificationId, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		BasicPushNotificationBuilder style = JPushInterface.getPushNotificationBuilder(100);
		int icon = style != null && style.statusBarDrawable != 0 ? style.statusBarDrawable
				: context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(alert).setContentIntent(contentIntent);
		if (style != null) {
			builder.setDefaults(style.notificationDefaults);
		}
		Notification notification = builder.build();
		if (style != null) {
			notification.flags |= style.notificationFlags;
		}
		manager.notify(message.notificationId, notification);

		context.sendBroadcast(eventIntent(context, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", message));
		context.sendBroadcast(receiverIntent(context, "NOTIFICATION_ARRIVED", message));
		return message.notificationId;
	}

	/** Delivers a custom message: not shown, handed to the app's receivers only. */
	public static void deliverMessage(Context context, String title, String text, String extrasJson) {
		if (JPushInterface.isPushStopped(context)) {
			return;
		}
		Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(context.getPackageName());
		intent.putExtra("cn.jpush.android.TITLE", title);
		intent.putExtra("cn.jpush.android.MESSAGE", text);
		intent.putExtra("cn.jpush.android.EXTRA", extrasJson == null ? "" : extrasJson);
		context.sendBroadcast(intent);
		Intent custom = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
		custom.putExtra(EXTRA_EVENT, "MESSAGE");
		custom.putExtra("cn.jpush.android.TITLE", title);
		custom.putExtra("cn.jpush.android.MESSAGE", text);
		custom.putExtra("cn.jpush.android.EXTRA", extrasJson == null ? "" : extrasJson);
		context.sendBroadcast(custom);
	}

	/** The user taps the notification: it goes away when its flags say so, and the app is told it was opened. */
	public static synchronized boolean openNotification(Context context, int notificationId) {
		for (NotificationMessage message : shown) {
			if (message.notificationId == notificationId) {
				BasicPushNotificationBuilder style = JPushInterface.getPushNotificationBuilder(100);
				if (style == null || (style.notificationFlags & Notification.FLAG_AUTO_CANCEL) != 0) {
					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
				}
				context.sendBroadcast(eventIntent(context, "cn.jpush.android.intent.NOTIFICATION_OPENED", message));
				context.sendBroadcast(receiverIntent(context, "NOTIFICATION_OPENED", message));
				return true;
			}
		}
		return false;
	}

	/** The notifications delivered so far, oldest first. */
	public static synchronized List<NotificationMessage> getShownNotifications() {
		return new ArrayList<NotificationMessage>(shown);
	}

	static Intent eventIntent(Context context, String action, NotificationMessage message) {
		Intent intent = new Intent(action).setPackage(context.getPackageName());
		intent.putExtra("cn.jpush.android.NOTIFICATION_ID", message.notificationId);
		intent.putExtra("cn.jpush.android.MSG_ID", message.msgId);
		intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
		intent.putExtra("cn.jpush.android.ALERT", message.notificationContent);
		intent.putExtra("cn.jpush.android.EXTRA", message.notificationExtras);
		return intent;
	}

	static Intent receiverIntent(Context context, String event, NotificationMessage message) {
		Intent intent = eventIntent(context, ACTION_RECEIVE_MESSAGE, message);
		intent.putExtra(EXTRA_EVENT, event);
		return intent;
	}
}
