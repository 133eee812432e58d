package com.quatadex.android.common;

import com.quatadex.android.api.model.ClientConfig;

/**
 * The host application as the SDK reports it: label, version and the SDK key it runs with.
 */
public class AppInfo {
    public final String label;
    public final ClientConfig version;
    public final String applicationKey;

    public AppInfo(String label, ClientConfig version, String applicationKey) {
        this.label = label;
        this.version = version;
        this.applicationKey = applicationKey;
    }
}
