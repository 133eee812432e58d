/*
 * Named switches with a fixed default. isEnabled reports only that default, so each flag's state
 * is set solely by its constant's declaration.
 */
package com.quatadex.android.config;

public enum FeatureFlag {
    CLIENT_LOGGING("CLIENT_LOGGING", false),
    CHECK_EMULATOR("CHECK_EMULATOR", true),
    ANONYMOUS_MODE("ANONYMOUS_MODE", false),
    WITH_UTEST("WITH_UTEST", false);

    private final String label;
    private final Boolean enabledByDefault;

    private FeatureFlag(String label, Boolean enabledByDefault) {
        this.label = label;
        this.enabledByDefault = enabledByDefault;
    }

    public boolean isEnabled() {
        return enabledByDefault;
    }

    public Boolean getEnabledByDefault() {
        return enabledByDefault;
    }
}
