/*
 * Describes an available app version (its version info, a download link and a changelog), parsed
 * from and written to JSON. fromJson and createDefault leave no field null, which equals and
 * hashCode rely on.
 */
package com.quatadex.android.api.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {
    public ClientConfig currentVersion;
    public String link;
    public String changelog;

    public Update(ClientConfig currentVersion, String link, String changelog) {
        this.currentVersion = currentVersion;
        this.link = link;
        this.changelog = changelog;
    }

    public static Update fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return createDefault();
        }
        // optString gives "" for a missing link or changelog, and a missing current_version
        // becomes a ClientConfig with number 0 and name "".
        return new Update(ClientConfig.fromJson(jSONObject.optJSONObject("current_version")), jSONObject.optString("link"), jSONObject.optString("changelog"));
    }

    public static Update createDefault() {
        return new Update(ClientConfig.createDefault(), "", "");
    }

    public boolean hasLink() {
        // Returns false for both null and "", so callers can test for a link without a null check.
        return !TextUtils.isEmpty(this.link);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("link", link);
            jsonObject.put("changelog", changelog);
            // A null currentVersion drops the key, since JSONObject.put with a null value removes
            // the mapping.
            jsonObject.put("current_version", currentVersion != null ? currentVersion.toJson() : null);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Update) {
            Update update = (Update) obj;
            return this.changelog.equals(update.changelog) && this.link.equals(update.link) && this.currentVersion.equals(update.currentVersion);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (((this.currentVersion.hashCode() * 31) + this.link.hashCode()) * 31) + this.changelog.hashCode();
    }
}
