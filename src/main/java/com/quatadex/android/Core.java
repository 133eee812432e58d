package com.quatadex.android;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.quatadex.android.activity.tracking.ActivityTracker;
import com.quatadex.android.activity.tracking.WindowInspector;
import com.quatadex.android.client.BaseClient;
import com.quatadex.android.client.DefaultClient;
import com.quatadex.android.common.ClientConfigProvider;
import com.quatadex.android.device.DeviceIdentifier;

/**
 * The SDK's shared state: its configuration, the client (session, uploads, condition watchers)
 * and the version provider; and the activity tracking entry points the host's screens call on
 * resume, pause and touch. The first resume starts the SDK with the application context.
 */
public final class Core {
    public static com.quatadex.android.config.Config Config = new com.quatadex.android.config.Config();
    public static BaseClient ServiceLocator;
    public static ClientConfigProvider clientConfigProvider;
    public static ActivityTracker activityTracker;

    private Core() {
    }

    /**
     * Starts the SDK once: builds the configuration, the version provider, the client and the
     * tracker, then identifies (which turns shake reporting on or off).
     */
    public static synchronized void start(Context context) {
        if (ServiceLocator != null) {
            return;
        }
        Context app = context.getApplicationContext();
        Config = new com.quatadex.android.config.Config.DefaultBuilder(app).build();
        Config.deviceId = DeviceIdentifier.getDeviceId(app);
        clientConfigProvider = new ClientConfigProvider(app);
        ServiceLocator = DefaultClient.getInstance(app);
        activityTracker = new ActivityTracker(app, new WindowInspector(app));
        ServiceLocator.identify(Config.apiKey, clientConfigProvider.get());
    }

    /** A screen was resumed: it is recorded as started. */
    public static void onResume(Activity activity) {
        start(activity);
        Config.logActivityState(activity, true);
    }

    /** A screen was paused: it is recorded as finished. */
    public static void onPause(Activity activity) {
        Config.logActivityState(activity, false);
    }

    /** A touch on a screen: the view released on is recorded. */
    public static void onTouch(Activity activity, MotionEvent event) {
        Config.logClick(activity, event);
    }
}
