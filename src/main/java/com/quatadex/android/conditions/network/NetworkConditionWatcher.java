package com.quatadex.android.conditions.network;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Observes network information (Condition), including Bluetooth,
 * Wifi, and the active network interface.
 */
public class NetworkConditionWatcher {
    static final String TAG = NetworkConditionWatcher.class.getSimpleName();

    /**
     * One receiver per watcher; it is handed this watcher when it is created.
     */
    private final BroadcastReceiver receiver = new ConnectivityReceiver(this);
    private Context context;

    public NetworkConditionWatcher(Context context) {
        this.context = context;
    }
}
