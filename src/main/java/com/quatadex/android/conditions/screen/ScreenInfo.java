package com.quatadex.android.conditions.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;

import org.json.JSONObject;

/**
 * A condition for the screen: size in pixels, density and orientation.
 */
public class ScreenInfo implements Condition {
    JSONObject json = new JSONObject();

    public ScreenInfo(Context context) {
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void collect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonUtil.put(json, "width", metrics.widthPixels);
        JsonUtil.put(json, "height", metrics.heightPixels);
        JsonUtil.put(json, "density", metrics.densityDpi);
        int orientation = context.getResources().getConfiguration().orientation;
        JsonUtil.put(json, "orientation",
                orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
    }
}
