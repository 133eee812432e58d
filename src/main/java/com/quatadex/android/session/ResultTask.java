/*
 * Carries a login response from the login thread to the Handler's thread, where run calls
 * dispatchResult on the LoginResultHandler with the context and response captured when it was
 * posted.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.api.login.ApiResponse;

class ResultTask implements Runnable {

    final LoginResultHandler handler;
    final Context context;
    final ApiResponse response;

    ResultTask(LoginResultHandler handler, Context context, ApiResponse response) {
        this.handler = handler;
        this.context = context;
        this.response = response;
    }

    @Override
    public void run() {
        handler.dispatchResult(context, response);
    }

}
