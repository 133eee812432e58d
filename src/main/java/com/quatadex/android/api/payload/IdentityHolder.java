package com.quatadex.android.api.payload;

import android.content.Context;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.api.BodyProvider;
import com.quatadex.android.api.model.ClientConfig;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.client.ConditionManager;
import com.quatadex.android.common.AppVersionLookup;

import org.json.JSONObject;

public class IdentityHolder implements BodyProvider {
    @Override
    public String build(final Context context) {
        ClientConfig clientConfig = new ClientConfig(
                AppVersionLookup.versionCode(context), AppVersionLookup.appName(context));
        JSONObject body = new JSONObject();

        JsonUtil.put(body, "application_key", Core.Config.apiKey);
        JsonUtil.put(body, "library_version", clientConfig.toJson());
        JsonUtil.put(body, "application_version", Core.clientConfigProvider.get().toJson());
        // Any mode other than QA is reported as MARKET_MODE.
        JsonUtil.put(body, "mode",
                Core.Config.environment == Prefs.Mode.QA ? "QA_MODE" : "MARKET_MODE");
        JsonUtil.put(body, "initial_condition", ConditionManager.collectConditions(context));

        // The body is sent as a serialized string. Keys whose values were null are absent from it.
        return body.toString();
    }
}
