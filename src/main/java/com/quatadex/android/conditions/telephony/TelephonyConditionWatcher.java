/*
 * Registers a SignalListener with the TelephonyManager for signal-strength and service-state
 * changes as soon as it is constructed. It owns the lastSignalTime timestamp that the listener
 * reads and updates for throttling.
 */
package com.quatadex.android.conditions.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class TelephonyConditionWatcher {

    private static final String TAG = TelephonyConditionWatcher.class.getSimpleName();

    TelephonyManager telephony;
    long lastSignalTime;

    /**
     * Field initializers run before the constructor body, so the listener already exists when
     * listen is called.
     */
    private final PhoneStateListener listener =  new SignalListener(this);

    public TelephonyConditionWatcher(Context context) {
        telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the baseline before listening means the listener's throttle has a valid
        // reference from its first callback.
        lastSignalTime = System.currentTimeMillis();
        telephony.listen(listener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
    }
}
