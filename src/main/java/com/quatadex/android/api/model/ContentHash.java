/*
 * Carries a content string with its hash, read from and written to a JSON object with content and
 * hash keys. Either field stays "" when the object or the key is missing.
 */
package com.quatadex.android.api.model;

import com.quatadex.android.api.JsonUtil;

import org.json.JSONObject;

public class ContentHash {
    public String content = "";
    public String hash = "";

    public static ContentHash fromJson(JSONObject jSONObject) {
        ContentHash o = new ContentHash();
        if (jSONObject != null) {
            o.content = jSONObject.optString("content", "");
            o.hash = jSONObject.optString("hash", "");
        }
        return o;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        JsonUtil.put(o, "content", this.content);
        JsonUtil.put(o, "hash", this.hash);
        return o;
    }
}
