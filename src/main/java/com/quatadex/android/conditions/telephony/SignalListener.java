/*
 * Phone state listener that turns carrier and signal callbacks into TELEPHONY condition packets
 * nested under "telephony". Service-state changes are recorded on every call. Signal-level reports
 * are throttled with the owner's lastSignalTime, which is shared with and initialised by the
 * watcher, so at most one is recorded per 30 seconds.
 */
package com.quatadex.android.conditions.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.quatadex.android.Core;
import com.quatadex.android.api.model.Configuration;
import com.quatadex.android.api.JsonUtil;

import org.json.JSONObject;

class SignalListener extends PhoneStateListener
{
    final TelephonyConditionWatcher owner;

    SignalListener(TelephonyConditionWatcher watcher) {
        owner = watcher;
    }

    /**
     * Each service-state change records carrier name and roaming flag together, with no
     * throttling.
     */
    @Override public void onServiceStateChanged (ServiceState serviceState) {
        JSONObject carrier = new JSONObject();
        JsonUtil.put(carrier, "carrier",           serviceState.getOperatorAlphaLong());
        JsonUtil.put(carrier, "roaming",           serviceState.getRoaming());
        JSONObject telephony = new JSONObject();
        JsonUtil.put(telephony, "telephony", carrier);
        Core.ServiceLocator.recordFilteredPacket(telephony, Configuration.ConditionType.TELEPHONY);
    }

    @Override public void onSignalStrengthChanged(int level) {
        long tick = System.currentTimeMillis();
        final int minimalPeriod = 30 * 1000;
        // Reports within 30 seconds of the last recorded one are dropped. The owner sets
        // lastSignalTime at construction, so readings in the first 30 seconds are also dropped; a
        // report 45,000 ms after the last one passes and becomes the new reference.
        if (tick - owner.lastSignalTime < minimalPeriod) { return; }
        owner.lastSignalTime = tick;
        JSONObject signal = new JSONObject();
        JsonUtil.put(signal, "signal-level",    level);
        JSONObject telephony = new JSONObject();
        JsonUtil.put(telephony, "telephony", signal);
        Core.ServiceLocator.recordFilteredPacket(telephony, Configuration.ConditionType.TELEPHONY);
    }

    @Override public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Forwards the GSM signal value through the same throttled path, so both callbacks share
        // one 30-second window.
        onSignalStrengthChanged(signalStrength.getGsmSignalStrength());
    }
}
