/*
 * Posts the sign-out reminder when an alarm broadcast arrives, unless the stored preference says
 * no sign-out is needed. onReceive reads the vibration and sound switches from the noteSwitchDate
 * preferences into two fields. showSignOutNotification passes them to buildNotification, and
 * tapping the notification opens SignFragmentSignInActivity with signType "signOut".
 * buildNotification is public and static and takes every value it needs as a parameter.
 */
package com.velnorel.android.activity.crm.signin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;

import com.velnorel.android.R;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * 提醒签退广播接收器
 */
public class SignOutAlarmReceiver extends BroadcastReceiver {

    /**
     * Hold the strings "true" or "false"; they stay null when the preferences were never saved,
     * and buildNotification treats null as off because it tests with "true".equals.
     */
    private String voiceRemind;
    private String shakeRemind;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取设置震动和声音的值
        SharedPreferences preferences = context.getSharedPreferences("noteSwitchDate", Context.MODE_PRIVATE);
        // The switches are read only when isSave is set; any stored value other than exactly
        // "true", including a missing one read as "", counts as off.
        if (preferences.getBoolean("isSave", false)) {
            //震动
            if (preferences.getString("shakeRemind", "").equals("true")) {
                shakeRemind = "true";
            } else {
                shakeRemind = "false";
            }
            //声音
            if (preferences.getString("voiceRemind", "").equals("true")) {
                voiceRemind = "true";
            } else {
                voiceRemind = "false";
            }
        }
        // A missing flag defaults to true, so the reminder shows unless sign-out was marked as not
        // needed.
        boolean needSignOut = preferences.getBoolean("isNeedSignOut", true);
        if (needSignOut) {
            showSignOutNotification(context);
        }

    }

    private void showSignOutNotification(Context context) {
        NotificationManager noticeManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SignFragmentSignInActivity.class);
        intent.putExtra("signType", "signOut");

        // Request code 200 and notify id 200 are fixed, so a new reminder replaces the one still
        // showing; the check-in reminder's request code 100 would hand back its "signIn" intent.
        PendingIntent launchIntent = PendingIntent.getActivity(context, 200,
                intent, 0);

        // An empty translation falls back to the app's bundled string resource of the same name.
        final String contentTitle = LanguageManager.translate("reminderOfSignOffAndReturnFromWork");
        final String contentText = LanguageManager.translate("endOfWorkBeHappy");

        Notification notification = buildNotification(context,noticeManager,launchIntent,
                StringUtils2.isEmpty(contentTitle) ? context.getResources().getString(R.string.reminderOfSignOffAndReturnFromWork) : contentTitle,
                StringUtils2.isEmpty(contentText) ? context.getResources().getString(R.string.endOfWorkBeHappy) : contentText,shakeRemind,voiceRemind);

        noticeManager.notify(200, notification);
    }

    public static Notification buildNotification(Context context,NotificationManager noticeManager, PendingIntent launchIntent,String contentTitle,String contentText,String shakeRemind,String voiceRemind) {
        Notification notification = null;
        // From Android 8 (API 26) sound and vibration belong to the notification channel, so they
        // are set on the channel; older versions set them as default flags on the notification
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建通知通道
            NotificationChannel channel = new NotificationChannel("signinout_1", "签到/退提醒", NotificationManager.IMPORTANCE_HIGH);
            if("true".equals(shakeRemind)){
                //设置震动
                channel.enableVibration(true);
            }
            if("true".equals(voiceRemind)){
                //设置声音
                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }else {
                // Clearing the sound keeps the high-importance channel silent when the sound
                // switch is off.
                channel.setSound(null, null);
            }
            // Registering a channel with an id that already exists does not create a second
            // channel.
            noticeManager.createNotificationChannel(channel);
            //创建通知消息
            notification = new Notification.Builder(context,"signinout_1")
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.gth_logo)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(launchIntent)
                    .setAutoCancel(true)
                    .build();
        }else {
            notification = new Notification.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.gth_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.gth_logo))
                    .setAutoCancel(true)
                    .setContentIntent(launchIntent)
                    .build();
            // defaults is OR-ed after build so both bits can combine: with both switches on it
            // holds DEFAULT_VIBRATE | DEFAULT_SOUND.
            if("true".equals(shakeRemind)){
                //设置震动
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if("true".equals(voiceRemind)){
                //设置声音
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        return notification;
    }

}
