package com.quatadex.android.report;

import com.quatadex.android.device.ApiEnums;

import org.json.JSONException;
import org.json.JSONObject;

/** A payload wrapper for endpoints that accept a directly parsable condition tree */
public class JsonPacket extends Upload {
    private JSONObject condition;

    /**
     * Construct a new payload wrapper that can be passed to the endpoint with data
     * @param conditionString String representation of the condition tree. If this
     *                        string is not parsable, the payload data stays null.
     */
    public JsonPacket(String conditionString) {
        // Only a null string is rejected here. Malformed JSON is accepted and leaves the condition
        // null.
        if (conditionString == null) {
            throw new IllegalArgumentException("Condition tree must not be null");
        }
        try {
            // When parsing fails, condition stays null and getData returns null, so toJson sends
            // no "data" key.
            condition = new JSONObject(conditionString);
        } catch (JSONException ignored) {}
    }

    @Override
    public ApiEnums.ReportEnums.ItemType getGroup() {
        return ApiEnums.ReportEnums.ItemType.CONDITION;
    }

    @Override
    public JSONObject getData() {
        return condition;
    }
}
