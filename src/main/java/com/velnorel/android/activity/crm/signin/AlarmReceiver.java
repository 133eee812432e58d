/*
 * Broadcast receiver that, on each alarm, reads the shake and voice reminder switches from the
 * noteSwitchDate preferences. It then posts a sign-in reminder notification that opens
 * SignFragmentSignInActivity with signType set to signIn. The notification is built by
 * SignOutAlarmReceiver.buildNotification.
 */
package com.velnorel.android.activity.crm.signin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velnorel.android.R;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.i18n.LanguageManager;

public class AlarmReceiver extends BroadcastReceiver {
	private String shakeRemindValue;
	private String voiceRemindValue;

	@Override
	public void onReceive(Context context, Intent arg1) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("noteSwitchDate", Context.MODE_PRIVATE);
		// The switches are read only when isSave is true. Otherwise both fields keep their current
		// value, which is null unless it was set earlier on this instance.
		if (sharedPreferences.getBoolean("isSave", false)) {
			if (sharedPreferences.getString("shakeRemind", "").equals("true")) {
				shakeRemindValue = "true";
			} else {
				shakeRemindValue = "false";
			}
			if (sharedPreferences.getString("voiceRemind", "").equals("true")) {
				voiceRemindValue = "true";
			} else {
				voiceRemindValue = "false";
			}
		}
		
		this.showSignInNotification(context);
	}

	private void showSignInNotification(Context context) {
		// 获取NotificationManager
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, SignFragmentSignInActivity.class);
		intent.putExtra("signType", "signIn");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, 0);

		String notifyTitle = LanguageManager.translate("checkInReminderAtWork");
		String notifyContent = LanguageManager.translate("aHappyDayStart");
		// Falls back to the bundled string resources when a translation is blank. Because the
		// notification id is fixed at 100, each new reminder replaces the previous one.
		notificationManager.notify(100, SignOutAlarmReceiver.buildNotification(context, notificationManager, pendingIntent, StringUtils2.isBlank(notifyTitle)?context.getResources().getString(R.string.checkInReminderAtWork):notifyTitle,StringUtils2.isBlank(notifyContent)?context.getResources().getString(R.string.aHappyDayStart):notifyContent, shakeRemindValue, voiceRemindValue));
	}

}
