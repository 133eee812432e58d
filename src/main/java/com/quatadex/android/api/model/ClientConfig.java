/*
 * Pairs a numeric version with a version name and converts it to and from a JSON object with
 * number and name keys. equals and hashCode both cover the two fields.
 */
package com.quatadex.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig {
    private String name;
    private int number;

    public ClientConfig(int number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * A null object and an empty one both give number 0 and name "", since optInt and optString
     * default to those values.
     */
    public static ClientConfig fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return new ClientConfig(0, "");
        }
        return new ClientConfig(jSONObject.optInt("number"), jSONObject.optString("name"));
    }

    public static ClientConfig createDefault() {
        return new ClientConfig(0, "");
    }

    public int getNumber() {
        return this.number;
    }

    public String getName() {
        return this.name;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number", number);
            jsonObject.put("name", name);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClientConfig)) {
            return false;
        }
        ClientConfig clientConfig = (ClientConfig) obj;
        if (this.number != clientConfig.number) {
            return false;
        }
        // Compares the names in a null-safe way: two null names count as equal.
        return this.name != null ? this.name.equals(clientConfig.name) : clientConfig.name == null;
    }

    @Override
    public int hashCode() {
        return ((this.number * 31) + (this.name != null ? this.name.hashCode() : 0));
    }

    @Override
    public String toString() {
        // Renders the name followed by the number in brackets; for example, name "2.1" and number
        // 21 give "2.1 (21)".
        return String.format("%s (%d)", new Object[]{this.name, Integer.valueOf(this.number)});
    }
}
