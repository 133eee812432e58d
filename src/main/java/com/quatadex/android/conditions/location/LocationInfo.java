package com.quatadex.android.conditions.location;

import android.content.Context;

import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;

import org.json.JSONObject;

/**
 * A Condition for the current location.
 */
public class LocationInfo implements Condition {
    JSONObject json = new JSONObject();

    /**
     * Collects information regarding GPS, and cellular cell type and position.
     * Retrieves the last known cell location, and is robust to a SecurityException,
     * which occurs when permissions are missing.
     * @param context The application context.
     */
    private void collectLocation(Context context) {
        // The GPS condition's JSON object becomes this one's, so the cell data is added into that
        // same object under "cell".
        Condition gps = new GpsCondition(context);
        gps.collect(context);
        json = gps.getJson();

        Condition cell = new CellCondition(context);
        cell.collect(context);
        JSONObject cellJson = cell.getJson();
        JsonUtil.put(json, "cell", cellJson);
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void collect(Context context) {
        // Each call builds new GPS and cell conditions and replaces json, so nothing from earlier
        // calls is kept.
        collectLocation(context);
    }
}
