// Stand-in for the JPush Android client (cn.jpush.android.*): the receiver class an app extends to hear from the
// push client. It takes the RECEIVE_MESSAGE broadcasts that LocalPushServer sends and calls the matching method.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.LocalPushServer;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra(LocalPushServer.EXTRA_EVENT);
		if ("MESSAGE".equals(event)) {
			CustomMessage message = new CustomMessage();
			message.title = intent.getStringExtra("cn.jpush.android.TITLE");
			message.message = intent.getStringExtra("cn.jpush.android.MESSAGE");
			message.extra = intent.getStringExtra("cn.jpush.android.EXTRA");
			onMessage(context, message);
		} else if ("NOTIFICATION_ARRIVED".equals(event)) {
			onNotifyMessageArrived(context, toNotification(intent));
		} else if ("NOTIFICATION_OPENED".equals(event)) {
			onNotifyMessageOpened(context, toNotification(intent));
		} else if ("NOTIFICATION_DISMISSED".equals(event)) {
			onNotifyMessageDismiss(context, toNotification(intent));
		} else if ("REGISTER".equals(event)) {
			onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
		} else if ("CONNECTION".equals(event)) {
			onConnected(context, intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false));
		} else if ("ACTION".equals(event)) {
			onMultiActionClicked(context, intent);
		}
	}

	private static NotificationMessage toNotification(Intent intent) {
		NotificationMessage message = new NotificationMessage();
		message.notificationId = intent.getIntExtra("cn.jpush.android.NOTIFICATION_ID", 0);
		message.msgId = intent.getStringExtra("cn.jpush.android.MSG_ID");
		message.notificationTitle = intent.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		message.notificationContent = intent.getStringExtra("cn.jpush.android.ALERT");
		message.notificationExtras = intent.getStringExtra("cn.jpush.android.EXTRA");
		return message;
	}

	public void onMessage(Context context, CustomMessage customMessage) {
	}

	public void onNotifyMessageOpened(Context context, NotificationMessage message) {
	}

	public void onMultiActionClicked(Context context, Intent intent) {
	}

	public void onNotifyMessageArrived(Context context, NotificationMessage message) {
	}

	public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
	}

	public void onRegister(Context context, String registrationId) {
	}

	public void onConnected(Context context, boolean isConnected) {
	}

	public void onCommandResult(Context context, CmdMessage cmdMessage) {
	}

	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
	}

	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
	}

	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
	}

	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
	}
}
