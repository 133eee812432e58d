package com.quatadex.android.conditions.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.device.Hashing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A Condition for the state of the current WiFi connection
 */
@SuppressWarnings("deprecation")
public class WifiCondition implements Condition {
    ConnectivityManager connectivity;
    WifiManager wifi;
    JSONObject json = new JSONObject();
    JSONObject mediumJson = new JSONObject();

    /**
     * Reads the connection at once, so getJson is already filled after construction; collect reads
     * it again into the same objects.
     */
    public WifiCondition(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        json = new JSONObject();
        collectConnection();
    }

    /**
     * Find the configured WifiConfiguration for an SSID, with or without quotes,
     * which holds additional information.
     *
     * @param ssid the SSID of the current connection
     * @return the matched WifiConfig, or null if not found
     */
    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();
        WifiConfiguration config = null;
        if (configuredNetworks != null) {
            for (WifiConfiguration current : configuredNetworks) {
                // Matches a stored SSID that equals the given one either as is or wrapped in
                // double quotes, e.g. Home matches both Home and "Home".
                if (current.SSID.equals(ssid) || current.SSID.equals("\"" + ssid + "\"")) {
                    config = current;
                    break;
                }
            }
        }
        return config;
    }

    /**
     * Auth algorithms and protocols are each joined with "/", and key schemes are joined with " or
     * " inside parentheses. The key part is only appended when there is at least one key scheme.
     */
    private String buildSecurityString(String[] auths, String[] protocols, String[] keys) {
        List<String> security = new ArrayList<String>();
        security.add(Hashing.join(auths, "/"));
        security.add(Hashing.join(protocols, "/"));
        if (keys.length > 0) {
            security.add("(" + Hashing.join(keys, " or ") + ")");
        }
        return Hashing.join(security, " ");
    }

    private void addSecurity(WifiConfiguration config) {
        String auth[] = getAuthAlgorithms(config);
        String prot[] = getProtocols(config);
        String keys[] = getKeyManagement(config);
        String security = buildSecurityString(auth, prot, keys);
        // The medium entry and the security value are only added when the built string is not
        // empty.
        if (!Hashing.isEmpty(security)) {
            JsonUtil.put(json, "medium", mediumJson);
            JsonUtil.put(mediumJson, "security", security);
        }
    }

    private void addMac(WifiInfo info) {
        JsonUtil.put(json, "mac", info.getMacAddress());
    }

    private void collectConnection() {
        WifiInfo info = wifi.getConnectionInfo();
        addMac(info);
        NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // DHCP, SSID and security data are only read while wifi is connected; the MAC address is
        // always added.
        if (networkInfo.isConnected()) {
            collectNetwork(info);
        }
    }

    private void collectNetwork(WifiInfo info) {
        addDhcpInfo();
        String ssid = addSsid(info);
        WifiConfiguration config = findConfiguration(ssid);
        if (config != null) {
            addSecurity(config);
        }
    }

    private String[] getAuthAlgorithms(WifiConfiguration config) {
        List<String> list = new ArrayList<String>();
        // Bit positions follow WifiConfiguration.AuthAlgorithm: 0 OPEN, 1 SHARED, 2 LEAP.
        if (config.allowedAuthAlgorithms.get(0)) {
            list.add("OPEN");
        }
        if (config.allowedAuthAlgorithms.get(1)) {
            list.add("SHARED");
        }
        if (config.allowedAuthAlgorithms.get(2)) {
            list.add("LEAP");
        }
        return list.toArray(new String[list.size()]);
    }

    private String addSsid(WifiInfo info) {
        String ssid = info.getSSID();
        // Link speed is in Mbps, e.g. 54 becomes "54Mbps".
        String rate = Integer.toString(info.getLinkSpeed()) + "Mbps";
        JsonUtil.put(json, "medium", mediumJson);
        JsonUtil.put(mediumJson, "ssid", ssid);
        JsonUtil.put(mediumJson, "bssid", info.getBSSID());
        JsonUtil.put(mediumJson, "hidden", info.getHiddenSSID());
        // RSSI in dBm, as reported by WifiInfo.
        JsonUtil.put(mediumJson, "signal-level", info.getRssi());
        JsonUtil.put(mediumJson, "data-rate", rate);
        return ssid;
    }

    private void addDhcpInfo() {
        DhcpInfo info = wifi.getDhcpInfo();
        // DhcpInfo holds addresses as ints; formatIpAddress turns them into dotted form.
        JsonUtil.put(json, "ip", Formatter.formatIpAddress(info.ipAddress));
        JsonUtil.put(json, "netmask", Formatter.formatIpAddress(info.netmask));
        JsonUtil.put(json, "gateway", Formatter.formatIpAddress(info.gateway));
    }

    private String[] getProtocols(WifiConfiguration config) {
        List<String> list = new ArrayList<String>();
        // Bit positions follow WifiConfiguration.Protocol: 0 WPA, 1 RSN, which is reported as
        // WPA2.
        if (config.allowedProtocols.get(0)) list.add("WPA");
        if (config.allowedProtocols.get(1)) list.add("WPA2");
        return list.toArray(new String[list.size()]);
    }


    /**
     * Bit positions follow WifiConfiguration.KeyMgmt: 0 NONE, 1 WPA_PSK, 2 WPA_EAP, 3 IEEE8021X.
     * The list puts EAP first, not in bit order.
     */
    private String[] getKeyManagement(WifiConfiguration config) {
        List<String> list = new ArrayList<String>();
        if (config.allowedKeyManagement.get(2)) list.add("WPA-EAP");
        if (config.allowedKeyManagement.get(1)) list.add("WPA-PSK");
        if (config.allowedKeyManagement.get(3)) list.add("IEEE 802.1X");
        if (config.allowedKeyManagement.get(0)) list.add("no key man.");
        return list.toArray(new String[list.size()]);
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void collect(Context context) {
        this.collectConnection();
    }
}
