package com.quatadex.android.conditions.screen;

import android.content.Context;

/**
 * Watcher of the screen condition; it holds the context the screen state is read from.
 */
public class ScreenConditionWatcher {
    Context context;

    public ScreenConditionWatcher(Context context) {
        this.context = context;
    }
}
