/*
 * Keeps one username and password pair in a private SharedPreferences file, reached through a
 * lazily created shared instance. saveCredentials writes the pair, the getters read it back with
 * an empty string when a key is absent, and clearCredentials removes both keys.
 */
package com.quatadex.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class CredentialStore {

    private static CredentialStore instance;

    /**
     * The first call's context creates the instance; later calls return that same instance and
     * ignore their context argument.
     */
    public static CredentialStore getInstance(Context context) {
        if (instance == null) {
            instance = new CredentialStore(context);
        }
        return instance;
    }

    private final SharedPreferences prefs;

    private CredentialStore(final Context context) {
        prefs = context.getSharedPreferences("auth_storage", Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void saveCredentials(final CharSequence username, final CharSequence password) {

        // A null or empty username writes nothing, so any stored pair stays as it was.
        if (username == null || username.length() == 0) {
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username.toString());

        // A null or empty password skips the put, so a previously stored password stays beside the
        // new username.
        if (password != null && password.length() > 0) {
            editor.putString("password", password.toString());
        }

        // commit writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void clearCredentials() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("username");
        editor.remove("password");
        editor.commit();
    }

}
