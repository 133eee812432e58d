package com.quatadex.android.conditions.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.logging.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * A condition for GPS location
 */
public class GpsCondition implements Condition {
    private static final String TAG = GpsCondition.class.getSimpleName();

    JSONObject geoJson = new JSONObject();
    Location lastLocation = null;
    LocationManager locationManager;

    public GpsCondition(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Wraps an already known location; locationManager stays null here, so collect uses this
     * location as is.
     */
    public GpsCondition(Location location) {
        lastLocation = location;
    }

    @Override
    public JSONObject getJson() {
        return geoJson;
    }

    @Override
    public void collect(Context context) {
        if (lastLocation == null) {
            lastLocation = fetchLastLocation();
        }
        addLocation(lastLocation);
    }

    /**
     * Constructs the JSON structure.
     * @param location the current GPS location from the LocationManager.
     */
    void addLocation(final Location location) {
        // A null location leaves geoJson empty. Otherwise a "geo" object is always added, and it
        // is attached before it is filled.
        if(location!=null) {
            JSONObject geo = new JSONObject();
            JsonUtil.put(geoJson, "geo", geo);
            if (Core.Config.environment == Prefs.Mode.QA) {
                JsonUtil.put(geo, "latitude", location.getLatitude());
                JsonUtil.put(geo, "longitude", location.getLongitude());
                if (location.hasAltitude()) {
                    JsonUtil.put(geo, "altitude", location.getAltitude());
                }
                if (location.hasAccuracy()) {
                    JSONObject accuracy = new JSONObject();
                    JsonUtil.put(accuracy, "horizontal", location.getAccuracy());
                    JsonUtil.put(accuracy, "vertical", location.getAccuracy());
                    JsonUtil.put(geo, "accuracy", accuracy);
                }
            } else {
                // Outside QA mode only rounded latitude and longitude are sent; altitude and
                // accuracy are left out.
                double lat = Math.round(location.getLatitude() * 1000) / 1000.0;
                double lng = Math.round(location.getLongitude() * 1000) / 1000.0;
                JsonUtil.put(geo, "latitude", lat);
                JsonUtil.put(geo, "longitude", lng);
            }
        }
    }

    /**
     * Asks each enabled provider for its last fix, walking the list from the end, and returns the
     * first non-null one. Returns null if no provider has a fix or the permission is missing.
     */
    Location fetchLastLocation() {
        Location location = null;
        try {
            List<String> providers = locationManager.getProviders(true);
            location = null;
            for (int i = providers.size() - 1; i >= 0; i--) {
                location = locationManager.getLastKnownLocation(providers.get(i));
                if (location != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            Logger.warn(TAG, "Permission denied for fetching last known GPS location (ACCESS_FINE_LOCATION)");
        }
        return location;
    }
}
