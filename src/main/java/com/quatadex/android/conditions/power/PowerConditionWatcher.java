package com.quatadex.android.conditions.power;

import android.content.Context;

/**
 * Watcher of the power condition; it holds the context the battery state is read from.
 */
public class PowerConditionWatcher {
    Context context;

    public PowerConditionWatcher(Context context) {
        this.context = context;
    }
}
