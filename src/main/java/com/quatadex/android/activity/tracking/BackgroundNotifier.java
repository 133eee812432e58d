package com.quatadex.android.activity.tracking;

/**
 * Notifies the listeners that the tracker moved to the background.
 */
class BackgroundNotifier implements Runnable {

    final ActivityTracker tracker;

    BackgroundNotifier(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // this check should ensure that when moving between activities no background event is sent.
        if (tracker.activityCount == 0) {
            for (ForegroundObserver.ActivityCountListener listener : tracker.listeners) {
                listener.onBackground();
            }
        }
    }
}
