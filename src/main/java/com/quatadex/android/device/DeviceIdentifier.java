/*
 * Returns a per-install device id kept in its own private preferences file, creating and saving
 * the id on first use.
 */
package com.quatadex.android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

public final class DeviceIdentifier {

    public static String getDeviceId(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        SharedPreferences deviceIdPrefs = context.getSharedPreferences("QuataDexDeviceID", Context.MODE_PRIVATE);
        String deviceId = null;

        // A stored id is returned as is. Only when none is found is a new one derived and saved,
        // so later calls get the same value.
        if (deviceIdPrefs.contains("deviceID")) {
            deviceId = deviceIdPrefs.getString("deviceID", null);
        }


        if (deviceId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Uses Hashing.hash of the Android ID when the platform returns one, and
                // Hashing.randomId otherwise.
                deviceId = (androidId == null) ? Hashing.randomId() : Hashing.hash(androidId);

                SharedPreferences.Editor deviceIdPrefsEditor = deviceIdPrefs.edit();
                deviceIdPrefsEditor.putString("deviceID", deviceId);
                deviceIdPrefsEditor.commit();
        }

        return deviceId;
    }

    public static boolean isSdkAtLeast(int versionCode) {
        // On API 19, for example, isSdkAtLeast(19) is true and isSdkAtLeast(21) is false.
        return Build.VERSION.SDK_INT >= versionCode;
    }

}
