package com.quatadex.android.conditions.network;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.conditions.PermissionUtil;
import com.quatadex.android.conditions.bluetooth.BluetoothCondition;
import com.quatadex.android.logging.Logger;

import org.json.JSONObject;

/** A condition for a collection of the networking state */
public class NetworkInfo2 implements Condition {
    private static final String TAG = NetworkInfo2.class.getSimpleName();

    JSONObject json = new JSONObject();
    JSONObject interfaces = new JSONObject();

    private Context context;

    public NetworkInfo2(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    /**
     * Fills "interfaces" with wifi and bluetooth entries, then adds it to json; active-interface
     * goes straight into json. The context argument is ignored, and the one from the constructor
     * is used.
     */
    @Override
    public void collect(Context context) {
        addWifi();
        addBluetooth();
        addActiveInterface();
        JsonUtil.put(json, "interfaces", interfaces);
    }

    /**
     * Needs both the wifi state and the network state permissions. In QA mode the full wifi
     * details are added, otherwise just true.
     */
    void addWifi() {
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE) &&
                PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            if (Core.Config.environment == Prefs.Mode.QA) {
                WifiCondition wifi = new WifiCondition(context);
                JsonUtil.put(interfaces, "wifi", wifi.getJson());
            } else {
                JsonUtil.put(interfaces, "wifi", true);
            }
        } else {
            Logger.warn(TAG, "Permission denied for reading network state (ACCESS_WIFI_STATE)");
        }
    }

    void addBluetooth() {
        if (PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            if (Core.Config.environment == Prefs.Mode.QA) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                //Note: If the device does not support bluetooth, the result will be BluetoothAdapter = null
                BluetoothCondition bluetooth = new BluetoothCondition(bluetoothAdapter);
                bluetooth.collect(context);
                JsonUtil.put(interfaces, "bluetooth", bluetooth.getJson());
            } else {
                JsonUtil.put(interfaces, "bluetooth", true);
            }
        } else {
            Logger.warn(TAG, "Permission denied for reading Bluetooth (BLUETOOTH)");
        }
    }

    /**
     * Adds the active network's type name in lower case, e.g. "WIFI" becomes "wifi". Nothing is
     * added without the permission or when no network is active.
     */
    void addActiveInterface() {
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager conman = (ConnectivityManager) context.getApplicationContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conman != null) {
                android.net.NetworkInfo network = conman.getActiveNetworkInfo();
                if (network != null) {
                    JsonUtil.put(json, "active-interface", network.getTypeName().toLowerCase());
                }
            }
        }
    }
}
