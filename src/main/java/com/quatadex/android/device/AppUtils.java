/*
 * Static helpers that read the host app's own package metadata (icon resource id, version code),
 * collect leaf views of a given class from a view tree, and unregister a broadcast receiver
 * without letting failures escape. The methods are independent and share no state.
 */
package com.quatadex.android.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.android.api.model.ClientConfig;

import java.util.ArrayList;
import java.util.List;

public final class AppUtils {

    /**
     * Returns the application's icon resource id, or 0 when the package lookup fails.
     */
    public static int getAppIcon(Context context) {
        int appIcon = 0;

        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return appIcon;
        }

        appIcon = info.icon;

        return appIcon;
    }

    /**
     * Depth-first recursion in child order. Only non-ViewGroup views are tested against klass, so
     * a ViewGroup that is itself an instance of klass is never returned, only matching leaves
     * below it. An empty group yields an empty list, and null arguments throw
     * IllegalArgumentException.
     */
    public static List findViewsOfType(View view, Class klass) {
        if (view == null) {
            throw new IllegalArgumentException("View must not be null");
        }
        if (klass == null) {
            throw new IllegalArgumentException("View class must not be null");
        }

        List views = new ArrayList();

        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            for (int i = 0; i < container.getChildCount(); i ++) {
                views.addAll(AppUtils.findViewsOfType(container.getChildAt(i), klass));
            }
        }
        else {
            if (klass.isInstance(view)) {
                views.add(view);
            }
        }

        return views;
    }

    /**
     * Null arguments still throw, but any exception from unregisterReceiver is swallowed, so a
     * second call for the same receiver has no visible effect.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        if (receiver == null) {
            throw new IllegalArgumentException("Receiver must not be null");
        }

        try {
            context.unregisterReceiver(receiver);
        }
        catch (Exception e) {
            // Ignored
        }
    }

    /**
     * The label is built from the version code, not the version name: code 42 gives "v42". A
     * failed lookup gives code 0 and "(Unknown)".
     */
    public static ClientConfig getVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new ClientConfig(info.versionCode, "v" + Integer.toString(info.versionCode));
        }
        catch (PackageManager.NameNotFoundException e) {
            return new ClientConfig(0, "(Unknown)");
        }
    }

}
