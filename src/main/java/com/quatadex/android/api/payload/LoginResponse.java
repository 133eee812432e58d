package com.quatadex.android.api.payload;

import com.quatadex.android.api.model.Bootstrap;
import com.quatadex.android.api.model.ContentHash;
import com.quatadex.android.api.model.PasscodeRegeneration;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.client.ClientStatus;
import com.quatadex.android.common.UserLists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResponse {
    public static final String TAG = LoginResponse.class.getSimpleName();

    ClientStatus status;
    Bootstrap bootstrap;
    List users;
    ContentHash message;
    PasscodeRegeneration endpoints;

    public LoginResponse(
            final ClientStatus status, final Bootstrap bootstrap,
            final List users, final ContentHash message,
            final PasscodeRegeneration endpoints) {
        this.status = status;
        this.bootstrap = bootstrap;
        this.users = users;
        this. message = message;
        this.endpoints = endpoints;
    }

    public static LoginResponse parse(final JSONObject input) {
        // optString gives an empty string for a missing status. The other opt calls give null, and
        // that value is passed straight to each parser.
        final String statusStr = input.optString("status");
        final JSONObject bootstrapJson = input.optJSONObject("bootstrap");
        final JSONArray usersJson = input.optJSONArray("users");
        final JSONObject messageJson = input.optJSONObject("message");
        final JSONObject endpoints = input.optJSONObject("endpoints");

        final ClientStatus status = ClientStatus.parse(statusStr);
        final Bootstrap bootstrap = Bootstrap.fromJson(bootstrapJson);
        final List users = UserLists.parse(usersJson);
        final ContentHash message = ContentHash.fromJson(messageJson);
        // The "endpoints" object is parsed as PasscodeRegeneration and written back under the same
        // key by toJson.
        final PasscodeRegeneration passcodeRegeneration =
                PasscodeRegeneration.fromJson(endpoints);
        return new LoginResponse(status, bootstrap, users, message, passcodeRegeneration);
    }

    public List getUsers() {
        return users;
    }

    public ContentHash getMessage() {
        return message;
    }

    /**
     * Returns a string, not a JSONObject. Every field is dereferenced, so all five must be
     * non-null or this throws NullPointerException.
     */
    public String toJson() {
        final JSONObject ja = new JSONObject();
        JsonUtil.put(ja, "status", this.status.toString());
        JsonUtil.put(ja, "bootstrap", this.bootstrap.toJson());
        JsonUtil.put(ja, "users", UserLists.toJson(this.users));
        JsonUtil.put(ja, "message", this.message.toJson());
        JsonUtil.put(ja, "endpoints", this.endpoints.toJson());
        return ja.toString();
    }
}
