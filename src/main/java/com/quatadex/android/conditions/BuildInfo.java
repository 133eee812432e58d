package com.quatadex.android.conditions;

import android.content.Context;
import android.os.Build;

import com.quatadex.android.api.JsonUtil;

import org.json.JSONObject;

/**
 * A condition for the device build: maker, brand, model, product and fingerprint.
 */
public class BuildInfo implements Condition {
    JSONObject json = new JSONObject();

    public BuildInfo(Context context) {
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void collect(Context context) {
        JsonUtil.put(json, "manufacturer", Build.MANUFACTURER);
        JsonUtil.put(json, "brand", Build.BRAND);
        JsonUtil.put(json, "model", Build.MODEL);
        JsonUtil.put(json, "product", Build.PRODUCT);
        JsonUtil.put(json, "device", Build.DEVICE);
        JsonUtil.put(json, "fingerprint", Build.FINGERPRINT);
    }
}
