/*
 * Background identification job. start runs it on a new named thread, but the outcome is handled
 * by posting to the caller's handler: IdentifyCheckTask through onSuccess, or IdentifyFailedTask
 * through onError. Those tasks read context and notifier directly, which is why both fields are
 * package-visible.
 */
package com.quatadex.android.client;

import android.content.Context;
import android.os.Handler;

import com.quatadex.android.api.ApiErrors;
import com.quatadex.android.api.payload.IdentityHolder;
import com.quatadex.android.notification.NotificationHelper;

public class IdentifyTask implements Runnable {

    NotificationHelper notifier;
    private Handler handler;
    Context context;

    private IdentityHolder identifier;

    public IdentifyTask(Context context, NotificationHelper notifier, Handler handler) {
        super();
        this.context = context;
        this.notifier = notifier;
        this.handler = handler;
        this.identifier = new IdentityHolder();
    }

    public void start() {
        Thread identifierThread = new Thread(this);
        identifierThread.setName("QuataDexIdentify");
        identifierThread.start();
    }

    void onError(ApiErrors.ApiException e) {
        handler.post(new IdentifyFailedTask(this));
    }

    void onSuccess() {
        handler.post(new IdentifyCheckTask(this));

    }

    @Override
    public void run() {
        try {
            if (false) {
                throw (ApiErrors.ApiException) null;
            }
            onSuccess();
        } catch (ApiErrors.ApiException e) {
            onError(e);
        }
    }
}
