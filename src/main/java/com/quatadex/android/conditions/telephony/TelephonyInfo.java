/*
 * Gathers a one-shot JSON snapshot of telephony state for the Condition interface; collect fills
 * the shared info object that getJson returns. Roaming, network type and SIM country are always
 * included. Carrier name, device id, phone type and SIM state are added only in QA mode. SIM
 * serial and provider are added only in QA mode when the SIM is ready and READ_PHONE_STATE is
 * granted. Numeric platform codes are mapped to readable strings, and unlisted codes are kept as
 * "unidentified (n)".
 */
package com.quatadex.android.conditions.telephony;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.device.DeviceIdentifier;
import com.quatadex.android.conditions.Condition;

import org.json.JSONObject;

public class TelephonyInfo implements Condition {

    Context context;
    JSONObject info = new JSONObject();
    TelephonyManager telephony;

    public TelephonyInfo(Context context) {
        this.context = context;
        telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Carrier name and device id are written only in QA mode, while roaming is written in every
     * mode.
     */
    protected void addCarrier() {
        if (Core.Config.environment == Prefs.Mode.QA) {
            JsonUtil.put(info, "carrier", telephony.getNetworkOperatorName());
            JsonUtil.put(info, "device-id", DeviceIdentifier.getDeviceId(context));
        }
        JsonUtil.put(info, "roaming", telephony.isNetworkRoaming());
    }

    private void addPhoneType() {
        String phoneType;
        int phoneTypeId;
        // A phone type not listed here, say 3, is stored as "unidentified (3)" so the raw code is
        // kept.
        switch (phoneTypeId = telephony.getPhoneType())
        {
            case TelephonyManager.PHONE_TYPE_CDMA: phoneType = "CDMA"; break;
            case TelephonyManager.PHONE_TYPE_GSM: phoneType = "GSM"; break;
            default:
                phoneType = "unidentified (" + phoneTypeId + ")";
        }
        JsonUtil.put(info, "medium", phoneType);
    }

    /**
     * Writes a readable SIM state into the given object and returns the raw state code so the
     * caller can decide whether identity data may be read.
     */
    private int addSimState(JSONObject state) {
        String simState;
        int simStateId;

        switch (simStateId = telephony.getSimState())
        {
            case TelephonyManager.SIM_STATE_ABSENT: simState = "absent"; break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: simState = "locked (network PIN required)"; break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: simState = "locked (PIN required)"; break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: simState = "locked (PUK required)"; break;
            case TelephonyManager.SIM_STATE_READY: simState = "ready"; break;
            case TelephonyManager.SIM_STATE_UNKNOWN: simState = "unknown"; break;
            default:
                simState = "unidentified (" + simStateId + ")";
        }

        JsonUtil.put(state, "state", simState);
        return simStateId;
    }

    private void addSimIdentity(JSONObject sim) {
        // Identity data is read only when the package holds READ_PHONE_STATE; otherwise id and
        // provider are left out.
        if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            String deviceID    = telephony.getSimSerialNumber();
            // The provider is formatted as the operator name followed by its operator code in
            // parentheses.
            String networkName = telephony.getSimOperatorName() + " (" + telephony.getSimOperator() + ")";
            JsonUtil.put(sim, "id", deviceID);
            JsonUtil.put(sim, "provider", networkName);
        }
    }

    /**
     * Maps the current network type to a short label; codes missing from this list fall to
     * "unidentified (n)".
     */
    private void addNetworkType() {
        String networkType;
        int networkTypeId;
        switch (networkTypeId = telephony.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT"; break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA"; break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVDO_0"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVDO_A"; break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS"; break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA"; break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA"; break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE"; break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS"; break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkType = "unknown"; break;
            default:
                networkType = "unidentified (" + networkTypeId + ")";
        }
        JsonUtil.put(info, "network-type", networkType);
    }

    /**
     * The sim object is attached to info before it is filled, so it appears even when only country
     * is set.
     */
    private void addSim() {
        JSONObject sim = new JSONObject();
        JsonUtil.put(info, "sim", sim);
        int simState = 0;
        // Outside QA mode simState stays 0 and neither state nor identity is written.
        if (Core.Config.environment == Prefs.Mode.QA) {
            simState = addSimState(sim);
            // Serial and provider are requested only for a ready SIM.
            if (simState == TelephonyManager.SIM_STATE_READY) {
                addSimIdentity(sim);
            }
        }
        JsonUtil.put(sim, "country", telephony.getSimCountryIso());
    }

    @Override
    public JSONObject getJson() {
        return info;
    }

    /**
     * The context argument is ignored; the order is carrier, phone type in QA mode, network type,
     * then SIM.
     */
    @Override
    public void collect(Context context) {
        addCarrier();

        if (Core.Config.environment == Prefs.Mode.QA) {
            addPhoneType();
        }
        addNetworkType();

        addSim();
    }
}
