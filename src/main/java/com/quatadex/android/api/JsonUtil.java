package com.quatadex.android.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that contains static utility methods for dealing with <code>JSONObject</code>s
 * and <code>JSONArray</code>s.
 */
public class JsonUtil {
    /**
     * Returns a duplicate JSONArray with the <code>removeIndex</code> item removed
     *
     * @param startArray  The <code>JSONArray</code> to remove the item from
     * @param removeIndex The index of the item being removed
     * @return The new <code>JSONArray</code> with <code>removeIndex</code> removed
     */
    public static JSONArray removeItem(final JSONArray startArray, final int removeIndex) {
        // Always returns a new array. An out-of-range or negative index removes nothing and yields
        // a full copy.
        JSONArray newArray = new JSONArray();
        try {
            for (int index = 0; index < startArray.length(); ++index) {
                if (index != removeIndex) {
                    JsonUtil.append(newArray, startArray.get(index));
                }
            }
        } catch (JSONException e) { }
        return newArray;
    }

    /**
     * Add a new item to a <code>JSONArray</code>
     *
     * @param arr The array to add the item to
     * @param obj The item being added
     * @return The <code>JSONArray</code> that was provided, with the new item added
     */
    public static JSONArray append(final JSONArray arr, final Object obj) {
        // Mutates and returns the same array so calls can be chained. It does not make a copy.
        return arr.put(obj);
    }

    public static JSONObject put(final JSONObject json, final String key, final long val) {
        try {
            return json.put(key, val);
        } catch (JSONException e) { }
        return json;
    }

    public static JSONObject put(final JSONObject json, final String key, final int val) {
        try {
            return json.put(key, val);
        } catch (JSONException e) { }
        return json;
    }

    public static JSONObject put(final JSONObject json, final String key, final double val) {
        try {
            // org.json rejects NaN and infinite doubles. Such a value is silently not written.
            return json.put(key, val);
        } catch (JSONException e) { }
        return json;
    }

    public static JSONObject put(final JSONObject json, final String key, final String val) {
        try {
            return json.put(key, val);
        } catch (JSONException e) { }
        return json;
    }

    public static JSONObject put(final JSONObject json, final String key, final boolean val) {
        try {
            return json.put(key, val);
        } catch (JSONException e) { }
        return json;
    }

    public static JSONObject put(final JSONObject json, final String key, final JSONArray val) {
        try {
            return json.put(key, val);
        } catch (JSONException e) { }
        return json;
    }

    public static JSONObject put(final JSONObject json, final String key, final JSONObject val) {
        try {
            return json.put(key, val);
        } catch (JSONException e) { }
        return json;
    }
}
