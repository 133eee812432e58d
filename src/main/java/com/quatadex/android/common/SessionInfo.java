package com.quatadex.android.common;

import com.quatadex.android.api.model.Bootstrap;
import com.quatadex.android.device.FileExtensions;
import com.quatadex.android.device.Hashing;
import com.quatadex.android.session.TestCycle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a session knows about itself: the conditions it started with, its key (a generated offline
 * key until the server gives one), the server's bootstrap config, the chosen test cycle and the
 * user. Stored as JSON in the session directory's "session_info" file.
 */
public class SessionInfo {
    static final String OFFLINE_PREFIX = "offline-";
    /** The last key the server gave; a login without a new key keeps it. */
    private static String lastSessionKey = "";

    private final String conditions;
    private final String key;
    private final Bootstrap config;
    private TestCycle testCycle;
    private final String username;
    private String lastError;

    public SessionInfo(String conditions, String key, Bootstrap config, TestCycle testCycle, String username) {
        this.conditions = conditions;
        this.key = key;
        this.config = config == null ? Bootstrap.createDefault() : config;
        this.testCycle = testCycle == null ? TestCycle.unknown() : testCycle;
        this.username = username == null ? "" : username;
        if (isOnline()) {
            lastSessionKey = key;
        }
    }

    /** A new offline key; the server replaces it on identify. */
    public static String generateKey() {
        return OFFLINE_PREFIX + Hashing.uniqueId();
    }

    public static String getSessionKey() {
        return lastSessionKey;
    }

    public String getKey() {
        return key;
    }

    /** The session directory is named by the key. */
    public String getSessionName() {
        return key;
    }

    /** The server's session key, or empty while the session is not identified. */
    public String getApiKey() {
        return isOnline() ? key : "";
    }

    public boolean isOnline() {
        return key != null && !key.startsWith(OFFLINE_PREFIX);
    }

    public boolean needsIdentification() {
        return !isOnline();
    }

    public String getConditions() {
        return conditions;
    }

    public Bootstrap getConfig() {
        return config;
    }

    public TestCycle getTestCycle() {
        return testCycle;
    }

    public void setTestCycle(TestCycle testCycle) {
        this.testCycle = testCycle;
    }

    public String getUsername() {
        return username;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("conditions", conditions);
            json.put("key", key);
            json.put("config", config.toJson());
            json.put("test_cycle_id", testCycle.getId());
            json.put("test_cycle_name", testCycle.getName());
            json.put("username", username);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public void save(File file) {
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(toJson().toString());
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the stored info; a missing or unreadable file gives an offline info keyed by the
     * session directory's name.
     */
    public static SessionInfo load(File file) {
        String text = file.exists() ? FileExtensions.readFileFrom(file, 0) : null;
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text);
                return new SessionInfo(json.optString("conditions", "{}"), json.optString("key"),
                        Bootstrap.fromJson(json.optJSONObject("config")),
                        new TestCycle(json.optInt("test_cycle_id", -1), json.optString("test_cycle_name", "")),
                        json.optString("username", ""));
            } catch (JSONException ignored) {
            }
        }
        return new SessionInfo("{}", file.getParentFile().getName(), Bootstrap.createDefault(),
                TestCycle.unknown(), "");
    }
}
