package com.quatadex.android;

import android.content.Context;

/**
 * The SDK's run mode and its stored feedback preferences.
 */
public final class Prefs {

    /** QA mode reports full details; MARKET mode reports only coarse ones. */
    public enum Mode {
        QA,
        MARKET
    }

    private Prefs() {
    }

    /** Stores whether the shake dialog is shown ("QuataDexFeedback" preferences). */
    public static void setShowDialog(Context context, boolean show) {
        context.getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE).edit()
                .putBoolean("ShowDialog", show).commit();
    }
}
