/*
 * Runs a login off the calling thread. startLogin stores the credentials, then starts a new
 * minimum-priority thread named QuataDexLogin. That thread's run calls client.login and hands the
 * response to handleResult, which subclasses override to act on it.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.api.login.ApiResponse;
import com.quatadex.android.client.BaseClient;
import com.quatadex.android.logging.Logger;

/**
 * Default login task, doesn't handle results, just tries to login asynchronously.
 */
public class LoginTask implements Runnable {
    private static final String TAG = LoginTask.class.getSimpleName();

    protected Context context;
    private BaseClient client;
    protected String userName;
    private String password;

    public LoginTask(Context context, BaseClient client) {
        this.context = context;
        this.client = client;
    }

    public void startLogin(String userName, String password) {
        Logger.verbose(TAG, "Logging in as " + userName);
        // The fields are set before start, and Thread.start makes these writes visible to the new
        // thread. Each call starts another thread that reads the same fields.
        this.userName = userName;
        this.password = password;
        Thread thread = new Thread(this);
        thread.setName("QuataDexLogin");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    @Override
    public void run() {
        handleResult(context, client.login(context, userName, password));
    }

    /**
     * Called after a response arrives.
     * Runs in background thread.
     *
     * @param response received response
     */
    void handleResult(Context context, ApiResponse response) {
    }
}
