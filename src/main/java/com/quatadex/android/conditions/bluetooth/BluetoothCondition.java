package com.quatadex.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;

import org.json.JSONObject;

/**
 * A condition for the bluetooth adapter; a device without bluetooth has a null adapter and is
 * reported as not present.
 */
public class BluetoothCondition implements Condition {
    JSONObject json = new JSONObject();
    BluetoothAdapter adapter;

    public BluetoothCondition(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void collect(Context context) {
        JsonUtil.put(json, "present", adapter != null);
        if (adapter != null) {
            try {
                JsonUtil.put(json, "enabled", adapter.isEnabled());
            } catch (SecurityException e) {
                // no permission to read the adapter state
            }
        }
    }
}
