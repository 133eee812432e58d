// Stands for the Baidu location SDK's LocationClient (not served). The device is a stand-in: its
// position is what setDeviceLocation was last given (a test or a run sets it); with none set,
// no fix arrives. Fixes are delivered on the main thread after start()/requestLocation(), and
// again every scanSpan ms (when at least 1000) while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static volatile BDLocation deviceLocation;
    private static final List<LocationClient> started = new CopyOnWriteArrayList<LocationClient>();

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isStarted;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            deliverNow();
            if (isStarted && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    /** The device's position from now on; started clients get it at once. Null: no fix. */
    public static void setDeviceLocation(BDLocation location) {
        deviceLocation = location;
        if (location != null) {
            for (final LocationClient client : started) {
                client.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        client.deliverNow();
                    }
                });
            }
        }
    }

    public static BDLocation getDeviceLocation() {
        return deviceLocation;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (!isStarted) {
            isStarted = true;
            started.add(this);
            handler.post(deliver);
        }
    }

    public void stop() {
        isStarted = false;
        started.remove(this);
        handler.removeCallbacks(deliver);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return isStarted;
    }

    public int requestLocation() {
        if (!isStarted) {
            return 6;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverNow();
            }
        });
        return 0;
    }

    private void deliverNow() {
        BDLocation location = deviceLocation;
        if (!isStarted || location == null) {
            return;
        }
        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
            listener.onReceiveLocation(new BDLocation(location));
        }
    }
}
