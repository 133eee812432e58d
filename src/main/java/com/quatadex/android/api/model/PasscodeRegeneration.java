/*
 * Holds one URL string, read from and written to the hyphenated regenerate-passcode-url key.
 */
package com.quatadex.android.api.model;

import com.quatadex.android.api.JsonUtil;

import org.json.JSONObject;

public class PasscodeRegeneration {
    public String regeneratePasscodeUrl = "";

    public PasscodeRegeneration(String passcodeRegenerationUrl) {
        regeneratePasscodeUrl = passcodeRegenerationUrl;
    }

    public static PasscodeRegeneration fromJson(JSONObject jSONObject) {
        // Starts from "", so a null object or a missing key leaves the URL empty rather than null.
        PasscodeRegeneration passcodeRegeneration = new PasscodeRegeneration("");
        if (jSONObject != null) {
            passcodeRegeneration.regeneratePasscodeUrl = jSONObject.optString("regenerate-passcode-url", "");
        }
        return passcodeRegeneration;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        // Uses the same key that fromJson reads, so toJson output parses back to an equal URL.
        JsonUtil.put(jSONObject, "regenerate-passcode-url", this.regeneratePasscodeUrl);
        return jSONObject;
    }
}
