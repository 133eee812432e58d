package com.quatadex.android.conditions;

import android.content.Context;

import org.json.JSONObject;

/**
 * A device condition: collect fills its JSON, getJson returns it.
 */
public interface Condition {
    JSONObject getJson();

    void collect(Context context);
}
