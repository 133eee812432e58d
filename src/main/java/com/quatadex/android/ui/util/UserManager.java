package com.quatadex.android.ui.util;

import android.content.Context;

import com.quatadex.android.auth.CredentialStore;

/**
 * The tester login kept on the device; a quick login starts by forgetting the stored one.
 */
public class UserManager {
    private final Context context;

    public UserManager(Context context) {
        this.context = context;
    }

    public void clear() {
        CredentialStore.getInstance(context).clearCredentials();
    }
}
