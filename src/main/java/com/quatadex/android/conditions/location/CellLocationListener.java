package com.quatadex.android.conditions.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.quatadex.android.conditions.Condition;

/**
 * A PhoneStateListener for changes in the cell location.
 */
class CellLocationListener extends PhoneStateListener {
    final LocationConditionWatcher monitor;

    CellLocationListener(LocationConditionWatcher m) {
        this.monitor = m;
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        // The location comes from the callback, so collect never fetches, and the null context is
        // not used.
        Condition cell = new CellCondition(location);
        cell.collect(null);
        monitor.report(cell);
    }
}
