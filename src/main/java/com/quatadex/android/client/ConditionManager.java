/*
 * Keeps one watcher per device subsystem and a set of the condition types that are currently
 * hooked. hook and unhook only add to or remove from that set. unhookAll walks every ConditionType
 * to remove the hooked ones, which BaseClient.finishWork uses at teardown. The static
 * collectConditions needs no instance: it gathers a one-off JSON snapshot of location, networking,
 * telephony, system, build, screen and power info.
 */
package com.quatadex.android.client;

import android.content.Context;

import com.quatadex.android.conditions.BuildInfo;
import com.quatadex.android.conditions.location.LocationConditionWatcher;
import com.quatadex.android.conditions.location.LocationInfo;
import com.quatadex.android.conditions.network.NetworkConditionWatcher;
import com.quatadex.android.conditions.network.NetworkInfo2;
import com.quatadex.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.quatadex.android.conditions.system.SystemConditionWatcher;
import com.quatadex.android.conditions.system.SystemInfo;
import com.quatadex.android.conditions.telephony.TelephonyConditionWatcher;
import com.quatadex.android.conditions.telephony.TelephonyInfo;
import com.quatadex.android.conditions.power.PowerConditionWatcher;
import com.quatadex.android.conditions.power.PowerInfo;
import com.quatadex.android.conditions.screen.ScreenConditionWatcher;
import com.quatadex.android.conditions.screen.ScreenInfo;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.api.model.Configuration.ConditionType;
import com.quatadex.android.logging.Logger;

import java.util.EnumSet;

import org.json.JSONObject;

/**
 * Holds the condition watchers and tracks which condition filters are hooked.
 */
public class ConditionManager {

    public static final String tag = ConditionManager.class.getSimpleName();

    ScreenConditionWatcher screenWatcher;
    PowerConditionWatcher powerWatcher;
    TelephonyConditionWatcher telephonyWatcher;
    SystemConditionWatcher systemWatcher;
    LocationConditionWatcher locationWatcher;
    NetworkConditionWatcher networkWatcher;
    BluetoothConditionWatcher bluetoothWatcher;

    /**
     * An EnumSet holds each type at most once, so calling hook again for the same type leaves the
     * set unchanged.
     */
    private EnumSet<ConditionType> hookedFilters;

    /**
     * A null context fails fast with IllegalArgumentException before any watcher is built. All
     * seven watchers are created eagerly here.
     */
    public ConditionManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        hookedFilters = EnumSet.noneOf(ConditionType.class);

        screenWatcher = new ScreenConditionWatcher(context);
        powerWatcher = new PowerConditionWatcher(context);
        telephonyWatcher = new TelephonyConditionWatcher(context);
        systemWatcher = new SystemConditionWatcher(context);
        locationWatcher = new LocationConditionWatcher(context);
        networkWatcher = new NetworkConditionWatcher(context);
        bluetoothWatcher = new BluetoothConditionWatcher(context);
    }

    /**
     * Unlike the constructor, a null context is only logged and yields an empty JSONObject instead
     * of an exception. Otherwise each info object collects from the context and its JSON is stored
     * under its own key, giving seven keys. Bluetooth has a watcher but no entry here.
     */
    public static JSONObject collectConditions(Context context) {
        if (context == null) {
            Logger.error(tag, "Context must not be null.");
            return new JSONObject();
        }

        JSONObject status = new JSONObject();

        LocationInfo location = new LocationInfo();
        location.collect(context);
        JsonUtil.put(status, "location", location.getJson());

        NetworkInfo2 networking = new NetworkInfo2(context);
        networking.collect(context);
        JsonUtil.put(status, "networking", networking.getJson());

        TelephonyInfo telephony = new TelephonyInfo(context);
        telephony.collect(context);
        JsonUtil.put(status, "telephony", telephony.getJson());

        SystemInfo system = new SystemInfo(context);
        system.collect(context);
        JsonUtil.put(status, "system", system.getJson());

        BuildInfo build = new BuildInfo(context);
        build.collect(context);
        JsonUtil.put(status, "build", build.getJson());

        ScreenInfo screen = new ScreenInfo(context);
        screen.collect(context);
        JsonUtil.put(status, "screen", screen.getJson());

        PowerInfo power = new PowerInfo(context);
        power.collect(context);
        JsonUtil.put(status, "power", power.getJson());

        return status;
    }


    /**
     * Checking isHooked first means types that were never hooked do not trigger unhook's warning.
     */
    public void unhookAll() {
        Logger.verbose(tag, "Unhooking all condition watcher subsystems");
        for (ConditionType filter : ConditionType.values()) {
            if (isHooked(filter)) {
                this.unhook(filter);
            }
        }
        Logger.debug(tag, "Unhooked all condition watcher subsystems");
    }

    public boolean isHooked(ConditionType filter) {
        return hookedFilters.contains(filter);
    }

    /**
     * Null is rejected explicitly; EnumSet.add would otherwise throw a NullPointerException.
     */
    public void hook(ConditionType filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Filter cannot be null");
        }

        hookedFilters.add(filter);
    }


    /**
     * Unhooking a type that is not in the set only logs a warning and returns. filter must be
     * non-null, because toString is called on it in that branch.
     */
    public void unhook(ConditionType filter) {
        if (!isHooked(filter)) {
            Logger.warn(tag, "Attempted to unhook condition filter " + filter.toString() + " when it wasn't hooked");
            return;
        }
        hookedFilters.remove(filter);
    }
}
