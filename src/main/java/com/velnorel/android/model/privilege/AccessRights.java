/*
 * Defines access rights as single-bit int flags that combine with bitwise OR; for example READ |
 * WRITE is 0x0006.
 */
package com.velnorel.android.model.privilege;

/**
 * ALL, 0x003F, equals the OR of the six flags 0x01 through 0x20, and NONE is zero, so it matches
 * no flag.
 */
public final class AccessRights {

    /**
     * 无任何权限。
     */
    public static final int NONE   = 0;

    /**
     * 创建的权限。
     */
    public static final int CREATE = 0x0001;

    /**
     * 对数据的读操作。
     */
    public static final int READ   = 0x0002;

    /**
     * 对数据的写操作。
     */
    public static final int WRITE  = 0x0004;

    /**
     * 对记录的删除操作。
     */
    public static final int DELETE = 0x0008;

    /**
     * 分配操作。
     */
    public static final int ASSIGN = 0x0010;

    /**
     * 共享操作。
     */
    public static final int SHARE  = 0x0020;

    /**
     * 所有权限。
     */
    public static final int ALL    = 0x003F;
}
