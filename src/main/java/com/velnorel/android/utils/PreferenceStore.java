package com.velnorel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference file; holds the call recording folder (relative to the storage root).
 */
public class PreferenceStore {

    private static final String RECORDING_PATH = "recordingPath";

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setRecordingPath(String recordingPath) {
        preferences.edit().putString(RECORDING_PATH, recordingPath).apply();
    }

    public String getRecordingPath() {
        return preferences.getString(RECORDING_PATH, null);
    }
}
