package com.quatadex.android.conditions.bluetooth;

import android.content.Context;

/**
 * Watcher of the bluetooth condition; it holds the context the adapter state is read from.
 */
public class BluetoothConditionWatcher {
    Context context;

    public BluetoothConditionWatcher(Context context) {
        this.context = context;
    }
}
