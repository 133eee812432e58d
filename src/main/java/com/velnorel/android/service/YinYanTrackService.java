/*
 * Runs trace tracking on a cycle that reschedules itself every five minutes. Each start command
 * re-reads the track_conf preferences on a dedicated HandlerThread and builds the trace client
 * once. It then starts or stops trace and gather according to the saved flag and
 * EnvironmentChecker.isTrack, and sets a one-shot wakeup alarm so YinYanAlarmReceiver starts the
 * service again. The listener callbacks copy each success into the application's logEnabled,
 * pushEnabled and mapEnabled flags and its trackPrefs keys. They also register or unregister a
 * TrackReceiver that holds a partial wake lock.
 */
package com.velnorel.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.WiseApplicationImpl;
import com.velnorel.android.activity.crm.signin.AlarmService;
import com.velnorel.android.broadcast.TrackReceiver;
import com.velnorel.android.model.crm.map.EnvironmentChecker;
import com.velnorel.android.utils.LogUtils;

import java.util.Date;

/**
 * 鹰眼轨迹服务
 */
public class YinYanTrackService extends Service {

    /**
     * These six fields are overwritten from track_conf on every start command and read only inside
     * that same posted runnable.
     */
    private int locateCycle;//定位周期
    private String applyUsers;//定位用户
    private String startTime; //开始时间 eg.09:00
    private String endTime; //结束时间
    private String locationDays;//定位日期 eg.1,2,3,4,5
    private boolean canStartYinYan = false;//可否开始鹰眼

    /**
     * Created once on the track thread and reused by later runs; onDestroy reads them from the
     * main thread.
     */
    public LBSTraceClient lbsTraceClient = null;
    public Trace trace = null;
    private WiseApplicationImpl app = null;

    private PowerManager powerManager = null;
    /**
     * Created lazily by registerTrackReceiver and shared with TrackReceiver; this service releases
     * it only in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;
    private TrackReceiver trackReceiver = null;
    private Handler trackHandler = null;


    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = AlarmService.foregroundNotification(this, "track_service", "YinYanTrackService");
            // Notification id 2 is fixed, so repeated calls update one notification instead of
            // adding more.
            startForeground(2, notification);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // The cast needs the application class to be WiseApplicationImpl. Because
        // super.onStartCommand calls this method at the end of onStartCommand, app and
        // powerManager are set only after the trace runnable is posted; the listener callbacks and
        // registerTrackReceiver depend on them.
        app = (WiseApplicationImpl) getApplicationContext();
        powerManager = (PowerManager) app.getSystemService(POWER_SERVICE);
        LogUtils.log("YinYanTrackService","onStart "+new Date().toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = AlarmService.foregroundNotification(this, "track_service", "YinYanTrackService");
            startForeground(2, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 服务销毁时释放唤醒锁
        if (null != wakeLock) {
            try {
                // Release throws when the lock is not held, for example when it was never
                // acquired, and the empty catch absorbs that.
                wakeLock.release();
            } catch (Throwable e) {
            }
        }

        // Tracing can only have started if the client was built, so both are checked before
        // stopping.
        if (lbsTraceClient != null && trace != null) {
            lbsTraceClient.stopTrace(trace, traceListener);
            lbsTraceClient.stopGather(traceListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtils.log("YinYanTrackService","onStartCommand "+new Date().toString());

        // The trace client is built and used on its own thread with a prepared Looper, which stays
        // in loop() for the life of the process; later start commands reuse that same thread.
        if (trackHandler == null) {
            HandlerThread trackThread = new HandlerThread("YinYanTrackService");
            trackThread.start();
            trackHandler = new Handler(trackThread.getLooper());
        }
        trackHandler.post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences appSharedPrefs = getSharedPreferences(
                        "track_conf", MODE_PRIVATE);

                // Missing keys fall back to a 10-second cycle, 09:00 to 18:00, days 1 to 5, no
                // users and tracking off.
                locateCycle = appSharedPrefs.getInt("locateCycle", 10);
                applyUsers =  appSharedPrefs.getString("applyUsers", "");
                startTime = appSharedPrefs.getString("startTime","09:00");
                endTime = appSharedPrefs.getString("endTime","18:00");
                locationDays = appSharedPrefs.getString("locationDays","1,2,3,4,5");
                canStartYinYan = appSharedPrefs.getBoolean("canStartYinYan",false);

                // The user id goes into the Trace only when it is first built; later runs keep
                // that same Trace.
                if (trace==null || lbsTraceClient==null){
                    trace = new Trace(158418L, WiseApplication.getUserId());
                    lbsTraceClient = new LBSTraceClient(getApplicationContext());
                }

                // Gathers every locateCycle seconds and uploads every 60.
                lbsTraceClient.setInterval(locateCycle,60);

                // Each run either starts or stops tracing according to the saved flag and whether
                // now falls in the saved hours and days, so a change takes effect at the next alarm
                // at the latest.
                if (canStartYinYan && EnvironmentChecker.isTrack(startTime, endTime, locationDays, applyUsers)) {
                    LogUtils.log("YinYanTrackService","\u542f\u52a8\u9e70\u773c "+new Date().toString());
                    lbsTraceClient.startTrace(trace, traceListener);
                    lbsTraceClient.startGather(traceListener);
                }else {
                    LogUtils.log("YinYanTrackService","\u505c\u6b62\u9e70\u773c "+new Date().toString());
                    lbsTraceClient.stopTrace(trace,traceListener);
                    lbsTraceClient.stopGather(traceListener);
                }
            }
        });


        AlarmManager manager = (AlarmManager)getSystemService(ALARM_SERVICE);
        int intervalTime = 5 * 60 * 1000;// 5分钟
        long triggerAtTime = SystemClock.elapsedRealtime() + intervalTime;
        Intent receiverIntent = new Intent(this, YinYanAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, 0);
        // The wakeup alarm fires even while the device sleeps. The PendingIntent uses request code
        // 0 and the same receiver intent every time, so each run replaces the pending alarm rather
        // than adding one. The alarm is one-shot, so the cycle continues only while each run
        // reaches this line.
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 60 * 1000, pendingIntent);
        // The default implementation calls onStart, which sets app and powerManager.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 监听器
     */
    public OnTraceListener traceListener = new OnTraceListener() {

        /**
         * 绑定服务回调接口
         * @param status  状态码
         * @param message  消息
         */
        @Override
        public void onBindServiceCallback(int status, String message) {

        }

        /**
         * 开启轨迹服务回调接口
         * @param status  状态码
         * @param message  消息
         */
        @Override
        public void onStartTraceCallback(int status, String message) {
            // Status 0 or any value from 10003 upward counts as started, so 10004 passes and 10002
            // does not.
            if (status == 0 || 10003 <= status) {
                // 开启service成功
                app.logEnabled = true;
                SharedPreferences.Editor editor = app.trackPrefs.edit();
                editor.putBoolean("is_trace_started", true);
                editor.apply();
                // Registration happens only after a start has succeeded, so the receiver and wake
                // lock are tied to an active trace.
                registerTrackReceiver();
            }
        }

        /**
         * 停止轨迹服务回调接口
         * @param status  状态码
         * @param message  消息
         */
        @Override
        public void onStopTraceCallback(int status, String message) {
            if (status == 0 || 11004 == status) {
                // 停止service成功
                app.logEnabled = false;
                app.pushEnabled = false;
                SharedPreferences.Editor editor = app.trackPrefs.edit();
                editor.remove("is_trace_started");
                editor.remove("is_gather_started");
                editor.apply();
                // Undoes registerTrackReceiver; the flags and keys cleared above are the ones the
                // start callbacks set.
                unregisterTrackReceiver();
            }
        }

        /**
         * 开启采集回调接口
         * @param status  状态码
         * @param message  消息
         */
        @Override
        public void onStartGatherCallback(int status, String message) {
            // Only 0 and 12003 count as gather started; any other status leaves pushEnabled and
            // the preference unchanged.
            if (status == 0 || 12003 == status) {
                // 开启Gather成功
                app.pushEnabled = true;
                SharedPreferences.Editor editor = app.trackPrefs.edit();
                editor.putBoolean("is_gather_started", true);
                editor.apply();
            }
        }

        /**
         * 停止采集回调接口
         * @param status  状态码
         * @param message  消息
         */
        @Override
        public void onStopGatherCallback(int status, String message) {
            // Only 0 and 13003 count as gather stopped.
            if (status == 0 || 13003 == status) {
                // 停止Gather成功
                app.pushEnabled = false;
                SharedPreferences.Editor editor = app.trackPrefs.edit();
                editor.remove("is_gather_started");
                editor.apply();
            }
        }

        /**
         * 推送消息回调接口
         * @param msgType  消息类型
         * @param pushMessage  消息
         */
        @Override
        public void onPushCallback(byte msgType, PushMessage pushMessage) {

        }

        @Override
        public void onInitBOSCallback(int i, String s) {

        }

    };

    private void registerTrackReceiver() {

        // mapEnabled lives on the application, so repeated start callbacks register the receiver
        // once until unregisterTrackReceiver clears it.
        if (!app.mapEnabled) {
            if (null == wakeLock) {
                // A partial wake lock keeps the CPU running with the screen off; it is only
                // created here, and acquiring it is left to TrackReceiver.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track upload");
            }

            if (null == trackReceiver) {
                trackReceiver = new TrackReceiver(wakeLock);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Besides the screen and unlock broadcasts, the receiver also gets the trace library's
            // GPS status action.
            filter.addAction("com.baidu.trace.action.GPS_STATUS");
            app.registerReceiver(trackReceiver, filter);
            app.mapEnabled = true;
        }
    }


    private void unregisterTrackReceiver() {
        if (app.mapEnabled) {

            if (null != trackReceiver) {
                // The receiver object is kept after unregistering, so the next registration reuses
                // it with the same wake lock.
                app.unregisterReceiver(trackReceiver);
            }

            app.mapEnabled = false;
        }
    }


    /**
     * The binder has no members, so a bound client gets no methods to call.
     */
    public class LocalBinder extends Binder {

    }

}
