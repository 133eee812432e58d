/*
 * Maps the numeric hosting field of an api key to a type. For example, "1" gives ON_PREMISE, while
 * null, non-numeric or unmatched text such as "7" gives UNKNOWN.
 */
package com.quatadex.android.config.key;

public enum HostingType {
    SAAS(0), ON_PREMISE(1), UNKNOWN(-1);

    int code;

    HostingType(int code) {
        this.code = code;
    }

    public static HostingType fromCode(String codeStr) {
        try {
            int code = Integer.parseInt(codeStr);
            for (HostingType t : HostingType.values()) {
                if (t.code == code) {
                    return t;
                }
            }

            return HostingType.UNKNOWN;
        } catch (NumberFormatException e) {
            return HostingType.UNKNOWN;
        }
    }
}
