/*
 * Fluent setters for a Config, ending with build().
 */
package com.quatadex.android.config;

public interface ConfigBuilder {
    ConfigBuilder setAnonymousMode(boolean mode);

    ConfigBuilder setClientVersion(String version);

    Config build();
}
