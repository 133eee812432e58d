package com.quatadex.android.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quatadex.android.Core;
import com.quatadex.android.api.model.ClientConfig;
import com.quatadex.android.common.AppInfo;

import java.util.concurrent.CountDownLatch;

public final class Timestamps {

    public static double currentTimeSeconds() {
        return System.currentTimeMillis() / 1000.0;
    }

    public static AppInfo getAppInfo(Context context) {
        ClientConfig ver = new ClientConfig(0, "N/A");
        String label;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    context.getPackageName(), 0);
            PackageInfo pi = pm.getPackageInfo(
                    context.getPackageName(), 0);
            ver = new ClientConfig(pi.versionCode,
                    pi.versionName);
            label = (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
            label = "N/A";
        }

        return new AppInfo(label, ver, Core.Config.apiKey);
    }

    public static void awaitLatch(CountDownLatch latch) {
        if (latch == null)
            throw new IllegalArgumentException(
                    "Countdown latch must not be null");
        while (true)
            try {
                latch.await();
                return;
            } catch (InterruptedException ignore) {
            }
    }
}
