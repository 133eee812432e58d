package com.velnorel.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.velnorel.android.utils.LogUtils;

/**
 * Keeps the track upload running while the screen is off: it holds the wake lock from screen off
 * until the screen is on again or the user unlocks, and logs the trace service's GPS status.
 */
public class TrackReceiver extends BroadcastReceiver {

	private final PowerManager.WakeLock wakeLock;

	public TrackReceiver(PowerManager.WakeLock wakeLock) {
		this.wakeLock = wakeLock;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (null != wakeLock && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)
				|| Intent.ACTION_USER_PRESENT.equals(action)) {
			if (null != wakeLock && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} else if ("com.baidu.trace.action.GPS_STATUS".equals(action)) {
			LogUtils.log("TrackReceiver", "GPS status: " + intent.getStringExtra("statusMessage"));
		}
	}
}
