package com.quatadex.android.notification;

import com.quatadex.android.activity.tracking.ForegroundObserver;

/**
 * A status-bar notification of the SDK that follows the app to the foreground and background;
 * the activity tracker calls notifications before its other listeners.
 */
public abstract class BaseNotification implements ForegroundObserver.ActivityCountListener {
}
