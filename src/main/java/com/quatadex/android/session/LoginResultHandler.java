/*
 * Extends the background login with result handling on the thread that built this object.
 * handleResult runs on the login thread and posts a ResultTask to a Handler, which then calls
 * dispatchResult. An OK response is applied: the app is blocked when permissions are NONE,
 * notifications are updated for the user, and a recommended update is shown. Every response, OK or
 * not, then reaches the listener.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.quatadex.android.R;
import com.quatadex.android.api.model.Mode;
import com.quatadex.android.api.model.Update;
import com.quatadex.android.api.login.ApiResponse;
import com.quatadex.android.client.BaseClient;
import com.quatadex.android.notification.NotificationHelper;

public class LoginResultHandler extends LoginTask {

    ResultListener listener = ResultListener.NO_OP;

    /**
     * The no-argument Handler binds to the Looper of the creating thread, so this object must be
     * built on a thread that has one.
     */
    private Handler handler = new Handler();

    public LoginResultHandler(Context context, BaseClient client) {
        super(context, client);
    }

    /**
     * Shows the blocked toast, then kills the app's own process.
     */
    private void killApp() {
        Toast.makeText(context, R.string.quatadex_toast_application_blocked, Toast.LENGTH_SHORT).show();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Passes the user name stored by startLogin to NotificationHelper, then refreshes it.
     */
    private void clearNotifications() {
        NotificationHelper.getInstance(context).setUser(userName);
        NotificationHelper.getInstance(context).refresh();
    }

    @Override
    void handleResult(Context context, ApiResponse response) {
        super.handleResult(context, response);
        handler.post(new ResultTask(this, context, response));
    }

    void applyResponse(ApiResponse response) {
        if (response.bootstrap.permissions == Mode.NONE) {
            killApp();
        }

        clearNotifications();

        showRecommendedUpdate(response);
    }

    /**
     * Null is ignored, so listener is never null and notifyListener needs no check.
     */
    public void setListener(ResultListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    void dispatchResult(Context context, ApiResponse response) {
        if (response.status == ApiResponse.ResponseStatus.OK) {
            applyResponse(response);
        }
        notifyListener(context, response);
    }

    void showRecommendedUpdate(ApiResponse response) {
        Update update = response.bootstrap.getUpdate();
        // Only updates with a link produce a notification and a toast. The toast formats its
        // string resource with the literal "version".
        if (update.hasLink()) {
            NotificationHelper.getInstance(context).showUpdate(update);

            String updateURL = context.getString(R.string.quatadex_toast_recommended_update, "version");
            Toast.makeText(context, updateURL, Toast.LENGTH_SHORT).show();
        }
    }

    void notifyListener(Context context, ApiResponse response) {
        listener.onResult(context, response.status);
    }


    public interface ResultListener {
        final ResultListener NO_OP = new NoOpResultListener();

        void onResult(Context context, ApiResponse.ResponseStatus status);
    }

}
