/*
 * Polls the server's latest-APK endpoint every five seconds, but only while a foreground process
 * carries the app's package and push is enabled in the application's push preferences. Starting
 * the service schedules a Handler runnable whose first check runs five seconds later. The runnable
 * re-posts itself only while both conditions hold. Once either fails it stops, and nothing
 * restarts it until the service gets another start. Each response is only logged.
 */
package com.velnorel.android.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.Arrays;
import java.util.List;

public class TimingRequestService extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);


		// Each start posts a fresh runnable with its own Handler, independent of any loop already
		// running.
		scheduleLatestApkCheck();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Requests the latest APK every 5 seconds while the app is in the foreground and push is enabled
	 */
	private void scheduleLatestApkCheck() {
		// The Handler binds to the Looper of the thread calling onStart, which is the main thread,
		// so every check and HTTP request is issued from there.
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isOpenPushState = false;
				// With no application instance, push counts as off, so this pass ends the loop.
				if(WiseApplication.getInstance()!=null){
					isOpenPushState = WiseApplication.getInstance()
							.getPushMsgPrefs().isPushEnabled();
				}
				if (isAppInForeground(TimingRequestService.this)
						&& isOpenPushState) {
					HttpUtils.get("mobileApp/getLatestAPK", null,
							new WiseResponseHandler() {

								@Override
								public void onSuccess(String respond) {
									LogUtils.log("AsyncHttpClient", respond);
									if (JsonUtils.isValidJson(respond)) {
									}
								}

							});
					// Posting this same runnable keeps the loop going; removeCallbacks in the
					// other branch drops any copy still pending.
					handler.postDelayed(this, 5000);
				} else {
					handler.removeCallbacks(this);
				}
			}
		};
		handler.postDelayed(runnable, 5000);
	}
	
	@SuppressWarnings("deprecation")
	public boolean isAppInForeground(Context context){
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A running process that holds the app's package counts as foreground only when its
        // importance is foreground.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
        	// Processes with a null package list are skipped rather than matched.
        	if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        			&& info.pkgList != null && Arrays.asList(info.pkgList).contains("com.velnorel.android")){
                return true;
            }
        }
        return false;
    }
	
	/**
	 * The binder has no members, so a bound client gets no methods to call.
	 */
	public class LocalBinder extends Binder{
		
	}
}
