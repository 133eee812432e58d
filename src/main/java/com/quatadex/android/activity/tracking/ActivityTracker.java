/*
 * Tracks whether the app has any resumed activity by counting resume and pause callbacks, starting
 * from the number of visible activity windows the inspector reports at construction. Each change
 * in the count schedules a notifier 500 ms later on a one-thread scheduler. When it runs, the
 * notifier checks the count at that moment and calls onForeground when it is positive or
 * onBackground when it is zero. Adding and removing listeners are also queued on that scheduler,
 * so the list changes on the same thread that the notifiers use to iterate it.
 */
package com.quatadex.android.activity.tracking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.quatadex.android.logging.Logger;
import com.quatadex.android.notification.BaseNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for monitoring the activity and advising listeners
 * when the application moves to the foreground and backgrounds.
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ForegroundObserver {

    /**
     * Changed only by AddListenerTask and RemoveListenerTask, and iterated by the notifiers, all
     * of which run on the scheduler thread.
     */
    List<ActivityCountListener> listeners = new ArrayList<ActivityCountListener>();
    /**
     * One shared instance is scheduled again on every resume, so several pending runs can be
     * queued at once.
     */
    Runnable foregroundTask = new ForegroundNotifier(this);
    Runnable backgroundTask = new BackgroundNotifier(this);
    /**
     * For example, one visible window at start gives 1, and the first pause then brings it to 0.
     */
    int activityCount;
    /**
     * With a single thread, queued tasks run one at a time, in order of their due times.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Start tracking activity on the Application.
     * @param context
     */
    public ActivityTracker(Context context, WindowInspector inspector) {
        activityCount = inspector.countActivityWindows();
        Logger.debug("QuataDex","Starting with " + activityCount + " activities");
        Application application = (Application) context.getApplicationContext();
        // From here on every activity of the application reports its lifecycle to this object.
        application.registerActivityLifecycleCallbacks(this);
    }



    /**
     * Synchronized with decrementActivities so that resume and pause updates to the count don't
     * interleave.
     */
    synchronized void incrementActivities() {
        activityCount++;
        scheduler.schedule(foregroundTask, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Adds a listener for activity changes.
     * @param listener
     */
    public void addListener(ActivityCountListener listener) {
        // A zero delay still hands the change to the scheduler thread, so it is applied between
        // notifier runs rather than during one.
        scheduler.schedule(new AddListenerTask(listener), 0, TimeUnit.MILLISECONDS);

    }

    synchronized void decrementActivities() {
        activityCount--;
        scheduler.schedule(backgroundTask, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        decrementActivities();
    }



    @Override
    public void onActivityResumed(Activity activity) {
        incrementActivities();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }


    @Override
    public void onActivityStarted(Activity activity) {
    }


    @Override
    public void onActivityStopped(Activity activity) {
    }


    /**
     * Remove a listener for activity changes.
     * @param listener
     */
    public void removeListener(ActivityCountListener listener) {
        scheduler.schedule(new RemoveListenerTask(listener), 0, TimeUnit.MILLISECONDS);
    }

    class AddListenerTask implements Runnable {

        final ActivityCountListener listener;

        AddListenerTask(ActivityCountListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // A listener that is already registered is ignored, so it is never called twice per
            // event.
            if (!listeners.contains(listener)) {

                // notification adds at the front so that its callback are made first
                if (listener instanceof BaseNotification) {
                    // Each new BaseNotification goes in front of any earlier ones, so the most
                    // recently added one is called first.
                    listeners.add(0, listener);
                } else {
                    listeners.add(listener);
                }
            }
        }
    }

    class RemoveListenerTask implements Runnable {

        final ActivityCountListener listener;

        RemoveListenerTask(ActivityCountListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // If the listener is not present, the list is left unchanged.
            listeners.remove(listener);
        }
    }

}
