package com.quatadex.android.conditions.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.device.DeviceIdentifier;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.logging.Logger;

import org.json.JSONObject;

/**
 * A condition for the current cell location.
 */
public class CellCondition implements Condition {
    private static final String TAG = CellCondition.class.getSimpleName();
    private TelephonyManager telephony;
    private JSONObject cellJson = new JSONObject();
    private CellLocation cellLocation;

    public CellCondition(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Wraps a location that is already known; collect then uses it as is, and the telephony
     * manager stays null.
     */
    public CellCondition(CellLocation cellLocation) {
        this.cellLocation = cellLocation;
    }

    /**
     * Builds the "cell" entry from a GSM or CDMA location. A null location leaves cellJson
     * untouched, and any other subtype yields an entry with no fields. The entry is only stored in
     * QA mode, so other modes get an empty object.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void addCellInfo(final CellLocation cellLocation) {
        if (cellLocation != null) {
            JSONObject localCellJson = new JSONObject();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) cellLocation;
                JsonUtil.put(localCellJson, "type", "gsm");
                JsonUtil.put(localCellJson, "cell-id", gsm.getCid());
                JsonUtil.put(localCellJson, "location-area-code", gsm.getLac());
                // getPsc only exists from Gingerbread on, hence the version check and the NewApi
                // suppression.
                if(DeviceIdentifier.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                    JsonUtil.put(localCellJson, "primary-scrambling-code", gsm.getPsc());
                }
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
                JsonUtil.put(localCellJson, "type", "cdma");
                JsonUtil.put(localCellJson, "base-station-id", cdma.getBaseStationId());
                JsonUtil.put(localCellJson, "base-station-lat", cdma.getBaseStationLatitude());
                JsonUtil.put(localCellJson, "base-station-lng", cdma.getBaseStationLongitude());
                JsonUtil.put(localCellJson, "network-id", cdma.getNetworkId());
                JsonUtil.put(localCellJson, "system-id", cdma.getSystemId());
            }
            if (Core.Config.environment == Prefs.Mode.QA) {
                JsonUtil.put(cellJson, "cell", localCellJson);
            }
        }
    }

    @Override
    public JSONObject getJson() {
        return cellJson;
    }

    @Override
    public void collect(Context context) {
        // A location passed to the constructor takes precedence. Otherwise it is read from the
        // TelephonyManager once and kept for later calls.
        if (cellLocation == null) {
            cellLocation = fetchCellLocation();
        }
        addCellInfo(cellLocation);
    }

    CellLocation fetchCellLocation() {
        CellLocation cell = null;
        // Without the location permission this throws SecurityException. It is logged and null is
        // returned, so no cell entry is added.
        try {
            cell = telephony.getCellLocation();
        } catch (SecurityException e) {
            Logger.warn(TAG, "Permission denied for fetching last know cell location (ACCESS_COARSE_LOCATION)");
        }
        return cell;
    }
}
