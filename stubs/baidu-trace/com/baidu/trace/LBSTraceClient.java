// Stands for the Baidu trace (Yingyan) SDK's LBSTraceClient (not served). While the trace is
// started and gathering, it reads the device's position (the location stand-in,
// com.baidu.location.LocationClient) every gather interval and uploads the gathered points to
// TraceCloud every pack interval. Timing and callbacks run on the main thread. Status codes:
// 0 done; 10003 trace already started; 11004 trace already stopped; 12002 gather without a
// started trace; 12003 gather already started; 13003 gather already stopped.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.trace.model.OnTraceListener;

import java.util.ArrayList;
import java.util.List;

public class LBSTraceClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int gatherInterval = 5;
    private int packInterval = 30;
    private Trace trace;
    private boolean traceStarted;
    private boolean gathering;
    private final List<TraceCloud.Point> gathered = new ArrayList<TraceCloud.Point>();

    private final Runnable gather = new Runnable() {
        @Override
        public void run() {
            if (!gathering) {
                return;
            }
            BDLocation location = LocationClient.getDeviceLocation();
            if (location != null) {
                synchronized (gathered) {
                    gathered.add(new TraceCloud.Point(location.getLatitude(), location.getLongitude(),
                            System.currentTimeMillis()));
                }
            }
            handler.postDelayed(this, gatherInterval * 1000L);
        }
    };

    private final Runnable pack = new Runnable() {
        @Override
        public void run() {
            if (!gathering) {
                return;
            }
            upload();
            handler.postDelayed(this, packInterval * 1000L);
        }
    };

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    /** Gather interval 2..300 s; pack interval a multiple of it, 2..300 s. Returns false if not taken. */
    public boolean setInterval(int gatherInterval, int packInterval) {
        if (gatherInterval < 2 || gatherInterval > 300 || packInterval < gatherInterval
                || packInterval > 300 || packInterval % gatherInterval != 0) {
            return false;
        }
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
        return true;
    }

    public synchronized void startTrace(Trace trace, final OnTraceListener listener) {
        final int status = traceStarted ? 10003 : 0;
        this.trace = trace;
        traceStarted = true;
        callback(new Runnable() {
            @Override
            public void run() {
                listener.onStartTraceCallback(status, status == 0 ? "success" : "trace already started");
            }
        }, listener);
    }

    public synchronized void stopTrace(Trace trace, final OnTraceListener listener) {
        final int status = traceStarted ? 0 : 11004;
        if (gathering) {
            stopGathering();
        }
        traceStarted = false;
        callback(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceCallback(status, status == 0 ? "success" : "trace already stopped");
            }
        }, listener);
    }

    public synchronized void startGather(final OnTraceListener listener) {
        final int status = !traceStarted ? 12002 : gathering ? 12003 : 0;
        if (status == 0) {
            gathering = true;
            handler.post(gather);
            handler.postDelayed(pack, packInterval * 1000L);
        }
        callback(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(status, status == 0 ? "success" : "gather not started");
            }
        }, listener);
    }

    public synchronized void stopGather(final OnTraceListener listener) {
        final int status = gathering ? 0 : 13003;
        if (gathering) {
            stopGathering();
        }
        callback(new Runnable() {
            @Override
            public void run() {
                listener.onStopGatherCallback(status, status == 0 ? "success" : "gather already stopped");
            }
        }, listener);
    }

    private void stopGathering() {
        gathering = false;
        handler.removeCallbacks(gather);
        handler.removeCallbacks(pack);
        upload();
    }

    private void upload() {
        List<TraceCloud.Point> points;
        synchronized (gathered) {
            points = new ArrayList<TraceCloud.Point>(gathered);
            gathered.clear();
        }
        if (trace != null && !points.isEmpty()) {
            TraceCloud.upload(trace, points);
        }
    }

    private void callback(Runnable callback, OnTraceListener listener) {
        if (listener != null) {
            handler.post(callback);
        }
    }
}
