package com.quatadex.android.activity.tracking;

/**
 * An object observes the application foreground to background transition.
 */
public interface ForegroundObserver {

    /**
     * Watch for the application to move foreground to background.
     */
    public interface ActivityCountListener {
        /**
         * Called when the application moves to the foreground.
         */
        void onForeground();

        /**
         * Called when the application moves to the background.
         */
        void onBackground();
    }

    /**
     * Shared observer for callers that need a ForegroundObserver but have no tracking.
     */
    ForegroundObserver DEFAULT_OBSERVER = new NoOpObserver();
}
