package com.quatadex.android.activity.tracking;

/**
 * Notifies the listeners that the tracker moved to the foreground.
 * The task runs after a delay, so the activity count is checked again before notifying.
 */
class ForegroundNotifier implements Runnable {
    final ActivityTracker tracker;

    ForegroundNotifier(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // this check should ensure that when moving between activities no foreground event is sent.
        if (tracker.activityCount > 0) {
            for (ForegroundObserver.ActivityCountListener listener : tracker.listeners) {
                listener.onForeground();
            }
        }
    }
}
