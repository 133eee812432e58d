package com.quatadex.android.common;

import android.content.Context;

import com.quatadex.android.api.model.ClientConfig;

/**
 * Gives the host application's version (code and name) shown in the SDK dialogs.
 */
public class ClientConfigProvider {
    private final Context context;

    public ClientConfigProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public ClientConfig get() {
        return new ClientConfig(AppVersionLookup.getVersionCode(context), AppVersionLookup.getVersionName(context));
    }
}
