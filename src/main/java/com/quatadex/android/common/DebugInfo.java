package com.quatadex.android.common;

import org.json.JSONObject;

/**
 * Debug details a report may carry; its JSON is a copy of the details given.
 */
public class DebugInfo {
    private final JSONObject details;

    public DebugInfo(JSONObject details) {
        this.details = details == null ? new JSONObject() : details;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(details.toString());
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }
}
