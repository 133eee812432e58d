/*
 * Groups the settings the server sends at login: a permission Mode, a logging Configuration and an
 * Update notice. fromJson and createDefault always fill all three fields with non-null values.
 * equals, hashCode and toJson rely on this, since they dereference each field directly.
 */
package com.quatadex.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bootstrap {
    public Mode permissions;
    private Configuration configuration;
    private final Update update;

    public Bootstrap(Mode mode, Configuration configuration, Update update) {
        this.permissions = mode;
        this.configuration = configuration;
        this.update = update;
    }

    /**
     * A missing object yields createDefault with FULL permissions. A present object without a
     * permissions key instead parses "" to Mode.NONE.
     */
    public static Bootstrap fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return createDefault();
        }
        return new Bootstrap(Mode.parse(jSONObject.optString("permissions")), Configuration.fromJson(jSONObject.optJSONObject("configuration")), Update.fromJson(jSONObject.optJSONObject("update")));
    }

    public static Bootstrap createDefault() {
        return new Bootstrap(Mode.FULL, Configuration.createDefault(), Update.createDefault());
    }

    public Update getUpdate() {
        return this.update;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Written as the constant name, which Mode.parse reads back without regard to case.
            jsonObject.put("permissions", permissions.toString());
            jsonObject.put("configuration", configuration.toJson());
            jsonObject.put("update", update.toJson());
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj instanceof Bootstrap) {
            Bootstrap bootstrap = (Bootstrap) obj;
            if (!this.configuration.equals(bootstrap.configuration) || this.permissions != bootstrap.permissions || !this.update.equals(bootstrap.update)) {
                return false;
            }
            return equal;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines, with a 31 multiplier, the same three fields that equals compares.
        return (((this.update.hashCode() * 31) + this.permissions.hashCode()) * 31) + this.configuration.hashCode();
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }
}
