/*
 * Builds the JSON body of the identify call from app version data, global Core settings, a
 * snapshot of start-up conditions and an optional session key. Callers set the session key and a
 * stored condition JSON through the setters before build runs. Both start as null, in which case
 * build collects fresh conditions and omits session_key.
 */
package com.quatadex.android.api.login;

import android.content.Context;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.api.BodyProvider;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.api.model.ClientConfig;
import com.quatadex.android.client.ConditionManager;
import com.quatadex.android.common.AppVersionLookup;
import com.quatadex.android.device.Timestamps;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyRequest implements BodyProvider {
    String initialConditionJson;
    String sessionKey;

    @Override
    public String build(Context context) {
        ClientConfig config = new ClientConfig(AppVersionLookup.getVersionCode(context), AppVersionLookup.getVersionName(context));
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "library_version", config.toJson());
        // Any environment other than Prefs.Mode.QA is reported as MARKET_MODE.
        JsonUtil.put(object, "mode", Core.Config.environment == Prefs.Mode.QA ? "QA_MODE" : "MARKET_MODE");
        JsonUtil.put(object, "application_key", Core.Config.apiKey);
        JsonUtil.put(object, "app_platform_id", context.getPackageName());
        JsonUtil.put(object, "application_version", Core.clientConfigProvider.get().toJson());
        // With no stored snapshot, the current device conditions are gathered at build time.
        if (initialConditionJson == null) {
            JSONObject initialCondition = ConditionManager.collectConditions(context);
            JsonUtil.put(object, "initial_condition", initialCondition);
        } else {
            try {
                JSONObject initialCondition = new JSONObject(initialConditionJson);
                JsonUtil.put(object, "initial_condition", initialCondition);
            } catch (JSONException e) {
                // Malformed stored condition: send an empty one instead
                JsonUtil.put(object, "initial_condition", new JSONObject());
            }
        }
        // An empty key is treated like null, so the field is sent only when it holds a value.
        if (sessionKey != null && sessionKey.length() > 0) {
            JsonUtil.put(object, "session_key", sessionKey);
        }
        // Taken when build runs, so each call to build carries its own time.
        JsonUtil.put(object, "timestamp", Timestamps.currentTimeSeconds());
        return object.toString();
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setInitialConditionJson(String initialConditionJson) {
        this.initialConditionJson = initialConditionJson;
    }
}
