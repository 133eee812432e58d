package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.quatadex.android.api.model.Update;

/**
 * The SDK's status-bar notification: it shows who is testing, offers an available update and
 * tells of a failed identification. Shown while the app is in the foreground.
 */
public class NotificationHelper extends BaseNotification {
    static final int ID = 0x51d;
    static final String CHANNEL = "quatadex";
    private static NotificationHelper instance;

    private final Context context;
    private final NotificationManager manager;
    private String user = "";
    private String text = "";
    private boolean visible;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "QuataDex", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void setUser(String user) {
        this.user = user == null ? "" : user;
    }

    /** The text currently shown (empty when nothing is to be told). */
    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Shows the notification with the current user and text. */
    public void show() {
        visible = true;
        post();
    }

    /** Shows it again with the current user, dropping any earlier text. */
    public void refresh() {
        text = "";
        if (visible) {
            post();
        }
    }

    public void showUpdate(Update update) {
        text = "Update available: " + update.link;
        show();
    }

    public void showFailure() {
        text = "Identification failed";
        show();
    }

    /** Drops the text. */
    public void clear() {
        text = "";
    }

    /** Stops showing it while keeping its content. */
    public void hide() {
        visible = false;
        manager.cancel(ID);
    }

    /** Removes it. */
    public void cancel() {
        visible = false;
        manager.cancel(ID);
    }

    @Override
    public void onForeground() {
        if (visible) {
            post();
        }
    }

    @Override
    public void onBackground() {
        manager.cancel(ID);
    }

    private void post() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(user.length() == 0 ? "QuataDex" : "QuataDex: " + user)
                .setContentText(text);
        manager.notify(ID, builder.build());
    }
}
