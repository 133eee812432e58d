package com.quatadex.android.report;

import com.quatadex.android.api.JsonSerializable;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.device.ApiEnums;
import com.quatadex.android.device.Timestamps;

import org.json.JSONObject;

/**
 * The superclass for a payload that will be sent to an endpoint
 */
public abstract class Upload implements JsonSerializable {
    /**
     * Seconds since the epoch as a double, so fractions of a second are kept. It is set at
     * construction and can be replaced with setTimestamp.
     */
    private double timestamp;

    public Upload() {
        this.timestamp = Timestamps.currentTimeSeconds();
    }

    /**
     * Get the data to populate the JSON
     *
     * @return The data for the payload
     */
    public abstract JSONObject getData();

    /**
     * Get the group to set the payload to
     *
     * @return The <code>ItemType</code> that this payload needs to be added to
     */
    public abstract ApiEnums.ReportEnums.ItemType getGroup();

    /**
     * Whether the group supports adding key records.
     *
     * @return true if group supports passing in key records, false otherwise
     */
    public boolean hasKeys() {
        return false;
    }

    /**
     * Set the timestamp for the payload
     * @param timestamp the time of the payload
     */
    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Get the payload as a JSONObject
     * @return The payload represented as a JSONObject
     */
    @Override
    public JSONObject toJson() {
        // Every payload has the envelope {group, timestamp, data}. If getData returns null,
        // org.json drops the "data" key rather than writing null.
        final JSONObject json = new JSONObject();
        JsonUtil.put(json, "group", getGroup().value);
        JsonUtil.put(json, "timestamp", timestamp);
        JsonUtil.put(json, "data", getData());
        return json;
    }
}
