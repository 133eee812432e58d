/*
 * Holds the SDK's runtime settings as public fields and buffers a capped, timestamped log of
 * clicks and activity starts and finishes. DefaultBuilder fills a fresh Config through its
 * setters; build() then picks a key validator for the final api key and lets it adjust server url,
 * beta mode and environment. logClick and logActivityState format lines and pass them to
 * addLogEntry. takeLogEntries and takePendingEvents hand the buffered data out and reset the
 * buffers while holding the instance lock.
 */
package com.quatadex.android.config;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.quatadex.android.Prefs;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.activity.tracking.TouchTargetFinder;
import com.quatadex.android.config.key.KeyValidator;
import com.quatadex.android.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {

    private static final String tag = Config.class.getSimpleName();

    public boolean enabled = true;
    public String apiKey = "BAD_API_KEY";
    public String clientVersion = "";
    public Prefs.Mode environment = Prefs.Mode.QA;
    public boolean loggingEnabled = true;
    public String token = null;
    public String serverUrl = "http://main.service.example";
    public boolean betaMode = false;
    public JSONObject pendingEvents = null;
    public JSONArray logEntries = null;
    public boolean anonymousMode = false;
    /**
     * Runs during construction, after the fields above it are set, so it checks the default key;
     * build() replaces it once the setters have run.
     */
    public KeyValidator keyValidator = KeyValidator.create(this);
    /**
     * Static, so one value is shared by every Config instance.
     */
    public static boolean ENABLE_CYCLE_DIALOG = true;
    public static String supportContact = "";
    public boolean interactive = true;
    public boolean shakeEnabled = true;
    public boolean cancelOptionVisible = true;
    public String deviceId = "";

    /**
    * Whether reports may open screens (false in silent mode)
    *
    */
    public boolean isInteractive() {
        return interactive;
    }

    /**
    * Whether the configured API key passed validation
    *
    */
    public boolean isKeyValid() {
        return keyValidator.isValid();
    }

    /**
     * Returns the events as JSON text and swaps in an empty object; while pendingEvents is null it
     * returns an empty string and the field stays null.
     */
    public synchronized String takePendingEvents() {
        String events = "";
        if (pendingEvents != null) {
            events = pendingEvents.toString();
            pendingEvents = new JSONObject();
        }
        return events;
    }

    public static class DefaultBuilder implements ConfigBuilder {
        Context context;
        Config config;

        public DefaultBuilder(Context context) {
            this.context = context;
            this.config = new Config();
        }

        @Override
        public Config build() {
            // The validator is created again because apiKey may have changed since construction;
            // apply then uses the stage and hosting type that the validator's isValid stored.
            config.keyValidator = KeyValidator.create(config);
            config.keyValidator.apply();
            return config;
        }

        /**
        * API key consists of five fields separated by 'g':
        * version, an unchecked field, hosting type (0 SaaS, 1 on premise),
        * stage and checksum.
        *
        */
        public ConfigBuilder setApiKey(String apiKey) {
            // Stored as given. The five-field check runs only in build(), and this setter is not
            // part of ConfigBuilder, so it is reachable only through a DefaultBuilder reference.
            config.apiKey = apiKey;
            return this;
        }

        @Override
        public ConfigBuilder setAnonymousMode(boolean anonymousMode) {
            config.anonymousMode = anonymousMode;
            return this;
        }

        @Override
        public ConfigBuilder setClientVersion(String version) {
            config.clientVersion = version;
            return this;
        }
    }

    private synchronized void addLogEntry(String log) {
        if (TextUtils.isEmpty(log)) {
            return;
        }
        if (logEntries == null) {
            logEntries = new JSONArray();
        }

        // keep at most 100 entries, dropping the oldest
        if (logEntries.length() >= 100) {
            // JSONArray.remove exists from KITKAT on; older releases replace the array with what
            // JsonUtil.removeItem returns. Because the trim happens before the append, 100 entries
            // drop to 99 and the new line brings the count back to 100.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                logEntries.remove(0);
            } else {
                logEntries = JsonUtil.removeItem(logEntries, 0);
            }
        }

        // Each line is a local-time stamp in the default locale, a tab, then the message.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss.SSS", Locale.getDefault());
        String logtime = simpleDateFormat.format(new Date());
        JsonUtil.append(logEntries, logtime + "\t" + log);
    }

    public synchronized JSONArray takeLogEntries() {
        // Hands over the current array, which is null if nothing was ever logged, and leaves an
        // empty array for later entries.
        JSONArray logs = logEntries;
        logEntries = new JSONArray();
        return logs;
    }

    public String getToken() {
        return token;
    }

    public void logClick(Activity activity, MotionEvent event) {
        if (activity == null) {
            return;
        }
        View view = TouchTargetFinder.getInstance().findTouchedView(activity, event);
        if (view == null) {
            return;
        }
        String resourceName = "";
        try {
            // Positive ids are looked up by their entry name; zero or negative ids, such as -1 for
            // a view without an id, give the text resourceID=-1.
            resourceName = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : String.format("resourceID=%d", view.getId());
        } catch (Exception e) {
            // A failed lookup, for example an id missing from the app's resources, falls back to
            // the numeric form.
            try {
                resourceName = String.format("resourceID=%d", view.getId());
            } catch (Exception ex) {
                Logger.debug(tag, "get view resource failed: " + e.toString());
            }
        }
        String log = "In activity " + activity.getClass().getName() + " View(" + resourceName + ") of type " + view.getClass().getName() + " received a click event";
        addLogEntry(log);
    }

    public void logActivityState(Activity activity, boolean created) {
        if (activity == null) {
            return;
        }
        // A created value of true logs "was started", and false logs "was finished", after the
        // activity's class name.
        String log = activity.getClass().getName() + (created ? " was started": " was finished");
        addLogEntry(log);
    }
}
