package com.velnorel.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Whether a permission is granted (PackageManager.PERMISSION_GRANTED or _DENIED).
 */
public class PermissionUtil {

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
