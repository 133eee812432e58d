package com.quatadex.android.conditions.network;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.quatadex.android.Core;
import com.quatadex.android.api.model.Configuration;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.bluetooth.BluetoothCondition;
import com.quatadex.android.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receiver of network connectivity state changes (triggers).
 * Appends data of active interface via NetworkInfo
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final NetworkConditionWatcher monitor;

    ConnectivityReceiver(NetworkConditionWatcher m) {
        this.monitor = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only connectivity broadcasts and bluetooth state broadcasts produce a report.
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            JSONObject networkJson = new JSONObject();
            // With no connectivity, a single active-interface of "none" is reported, and interface
            // details are not read.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                Logger.debug(NetworkConditionWatcher.TAG, "Detected no connectivity.");
                //meaning: no interfaces
                JSONObject interfaceInfo = new JSONObject();
                JsonUtil.put(interfaceInfo, "active-interface", "none");
                JsonUtil.put(networkJson, "networking", interfaceInfo);
            } else {
                NetworkInfo2 networkInfo2 = new NetworkInfo2(context);
                networkInfo2.collect(context);
                JsonUtil.put(networkJson, "networking", networkInfo2.getJson());
                // A refresh is started only when the broadcast's network is connected; it runs
                // alongside the send below.
                android.net.NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    NetworkRefreshThread refresh = new NetworkRefreshThread(this);
                    refresh.start(); //refresh on a separate thread to avoid locking up the UI thread
                }
            }
            // Sent in both connectivity cases, with the data under "networking".
            Core.ServiceLocator.recordFilteredPacket(networkJson, Configuration.ConditionType.NETWORK);
        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {

        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A bluetooth state change reports only the bluetooth interface, nested as
            // networking.interfaces.bluetooth.
            BluetoothCondition bluetooth = new BluetoothCondition(BluetoothAdapter.getDefaultAdapter());
            bluetooth.collect(context);
            JSONObject networkJson = new JSONObject();
            JSONObject interfaces = new JSONObject();
            JsonUtil.put(interfaces, "bluetooth", bluetooth.getJson());
            try {
                JsonUtil.put(interfaces, "bluetooth", new JSONObject("bluetooth"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject networking = new JSONObject();
            JsonUtil.put(networking, "interfaces", interfaces);
            JsonUtil.put(networkJson, "networking", networking);
            Core.ServiceLocator.recordFilteredPacket(networkJson, Configuration.ConditionType.NETWORK);
        }
    }
}
