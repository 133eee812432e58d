package com.quatadex.android.conditions.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quatadex.android.Core;
import com.quatadex.android.api.model.Configuration;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;

import java.util.List;

import org.json.JSONObject;

/**
 * A LocationConditionWatcher watches for changes in the GPS and cell location
 * and reports them as location conditions.
 */
public class LocationConditionWatcher {
    static final String TAG = LocationConditionWatcher.class.getSimpleName();

    LocationManager locationManager;
    TelephonyManager telephonyManager;
    Handler handler;
    Runnable requestTask = new LocationRequestTask(this);
    Context context;

    final LocationListener locationListener = new LocationUpdateListener(this);
    private final PhoneStateListener phoneListener = new CellLocationListener(this);

    /**
     * A Handler made this way binds to the calling thread's Looper, so the watcher must be created
     * on a thread that has one, such as the main thread.
     */
    public LocationConditionWatcher(Context context) {
        handler = new Handler();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Wraps the condition's JSON under "location" and sends it as a LOCATION condition.
     */
    void report(Condition condition) {
        JSONObject conditionJson = new JSONObject();
        JsonUtil.put(conditionJson, "location", condition.getJson());
        Core.ServiceLocator.recordFilteredPacket(conditionJson, Configuration.ConditionType.LOCATION);
    }

    /**
     * Checks against all providers, enabled or not, so a disabled provider still counts as
     * present.
     */
    boolean hasProvider(String providerName) {
        List<String> providers = locationManager.getAllProviders();
        return providers.contains(providerName);
    }
}
