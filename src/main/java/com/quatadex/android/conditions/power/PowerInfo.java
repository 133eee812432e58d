package com.quatadex.android.conditions.power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;

import org.json.JSONObject;

/**
 * A condition for the battery: level in percent and whether it is charging, from the sticky
 * battery broadcast.
 */
public class PowerInfo implements Condition {
    JSONObject json = new JSONObject();

    public PowerInfo(Context context) {
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void collect(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            JsonUtil.put(json, "level", level * 100 / scale);
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        JsonUtil.put(json, "charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
    }
}
