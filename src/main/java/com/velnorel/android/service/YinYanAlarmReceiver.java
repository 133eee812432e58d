/*
 * Restarts YinYanTrackService each time its alarm broadcast arrives. The service sets a one-shot
 * alarm aimed at this receiver, so the two form a repeating cycle.
 */
package com.velnorel.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnorel.android.utils.LogUtils;

import java.util.Date;

/**
 * 轨迹服务定时启动
 */
public class YinYanAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.log("YinYanTrackService","onStart "+new Date().toString());

		Intent i = new Intent(context, YinYanTrackService.class);
		i.setAction("com.velnorel.android.service.YINYAN_TRACK_SERVICE");
		// From API 26 a background start must use startForegroundService; the service answers this
		// by calling startForeground in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(i);
		}else {
			context.startService(i);
		}
	}
}
