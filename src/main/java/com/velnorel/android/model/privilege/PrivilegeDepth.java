/*
 * Depth levels as distinct bit values from NONE 0 to GLOBAL 8; the private constructor blocks
 * instantiation.
 */
package com.velnorel.android.model.privilege;

public final class PrivilegeDepth {

    public static final int NONE   = 0x0000;

    public static final int BASIC  = 0x0001;

    public static final int LOCAL  = 0x0002;

    public static final int DEEP   = 0x0004;

    public static final int GLOBAL = 0x0008;

    private PrivilegeDepth() {
    }

}
