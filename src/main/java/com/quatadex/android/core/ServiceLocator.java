package com.quatadex.android.core;

import com.quatadex.android.Core;
import com.quatadex.android.config.Config;
import com.quatadex.android.session.Session;

/**
 * Looks up the SDK's running parts: the client's current session and the configuration.
 */
public final class ServiceLocator {
    private ServiceLocator() {
    }

    public static Session getSession() {
        return Core.ServiceLocator.getSession();
    }

    /** The SDK configuration, null before the SDK has started. */
    public static Config getConfiguration() {
        return Core.ServiceLocator == null ? null : Core.Config;
    }
}
