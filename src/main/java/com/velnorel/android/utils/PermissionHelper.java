/*
 * Checks runtime permissions against the application context and wraps the support-library calls
 * that request permissions from an activity.
 */
package com.velnorel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper {

    private final Context appContext;

    public PermissionHelper(Context context) {
        // Keeping only the application context means the helper never holds on to an activity
        // passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Stops at the first denied permission; an empty argument list gives false.
     */
    public boolean hasAnyPermissionMissing(String... permissions) {
        boolean result = false;
        for (String item : permissions) {
            if (isPermissionMissing(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isPermissionMissing(String permission) {
        int permissionState = ContextCompat.checkSelfPermission(appContext, permission);
        return permissionState == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Keeps the denied permissions in argument order, ready for requestPermissions; the array is
     * empty when every permission is granted.
     */
    public String[] filterMissingPermissions(String... permissions) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (isPermissionMissing(permission)) {
                missingPermissions.add(permission);
            }
        }
        String[] result = new String[missingPermissions.size()];
        missingPermissions.toArray(result);
        return result;
    }

    // Runtime permission requests of a screen.

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void request(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Wraps ActivityCompat's check of whether an explanation should be shown before asking again.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
