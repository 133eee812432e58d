package com.quatadex.android.conditions.location;

import android.Manifest;
import android.location.LocationManager;
import android.os.Build;

import com.quatadex.android.conditions.PermissionUtil;
import com.quatadex.android.logging.Logger;

/**
 * Runnable for requesting both network and gps location updates
 */
class LocationRequestTask implements Runnable {
    final LocationConditionWatcher monitor;

    LocationRequestTask(LocationConditionWatcher m) {
        this.monitor = m;
    }

    @Override
    public void run() {
        // Network updates are only requested with the fine location permission and when the device
        // has a network provider.
        if ((PermissionUtil.hasPermission(monitor.context, Manifest.permission.ACCESS_FINE_LOCATION)) &&
                monitor.hasProvider(LocationManager.NETWORK_PROVIDER)) {

            // Asks for updates every five minutes (5 * 60000 = 300000 ms) with a minimum distance
            // of 0 m.
            monitor.locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 5 * 60000, 0, monitor.locationListener);
        } else {
            Logger.warn(LocationConditionWatcher.TAG, LocationManager.NETWORK_PROVIDER +
                " Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
        }
        // GPS updates require the fine location permission before Android 12, and either location
        // permission from then on; the device must also have a GPS provider.
        if (monitor.hasProvider(LocationManager.GPS_PROVIDER) &&
                ((PermissionUtil.hasPermission(monitor.context, Manifest.permission.ACCESS_FINE_LOCATION)) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                PermissionUtil.hasPermission(monitor.context, Manifest.permission.ACCESS_COARSE_LOCATION)))) {
            monitor.locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 5 * 60000, 0, monitor.locationListener);
        } else {
            Logger.warn(LocationConditionWatcher.TAG, LocationManager.GPS_PROVIDER +
                " Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
        }
    }
};
