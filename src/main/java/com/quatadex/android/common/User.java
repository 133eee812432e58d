package com.quatadex.android.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tester offered for quick login: name and e-mail, as the identify reply lists them.
 */
public class User {
    private final String name;
    private final String email;

    public User(String name, String email) {
        this.name = name == null ? "" : name;
        this.email = email == null ? "" : email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public static User fromJson(JSONObject json) {
        return new User(json.optString("name", ""), json.optString("email", ""));
    }

    /** Parses the text of toJson(); bad text gives a user without name. */
    public static User fromString(String text) {
        try {
            return fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return new User("", "");
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("email", email);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
