package com.quatadex.android.conditions.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.quatadex.android.conditions.Condition;

/**
 * A LocationListener that reports each new fix as a GPS location condition.
 */
class LocationUpdateListener implements LocationListener {
    final LocationConditionWatcher monitor;

    LocationUpdateListener(LocationConditionWatcher m) {
        this.monitor = m;
    }

    @Override
    public void onLocationChanged(Location location) {
        Condition gps = new GpsCondition(location);
        gps.collect(null);
        monitor.report(gps);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
