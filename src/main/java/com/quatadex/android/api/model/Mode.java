/*
 * Permission level from the server; parse matches names without regard to case and maps null or
 * unmatched text to NONE.
 */
package com.quatadex.android.api.model;

public enum Mode {
    FULL,
    DONT_LOG,
    NONE;

    public static Mode parse(String s) {
        if (s != null) {
            for (Mode mode : values()) {
                if (s.equalsIgnoreCase(mode.name())) {
                    return mode;
                }
            }
        }
        return NONE;
    }
}
