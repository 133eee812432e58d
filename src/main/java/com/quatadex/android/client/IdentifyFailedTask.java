/*
 * Runs on the handler's thread after identification fails. It shows a short toast built from a
 * string resource with the configured support contact, tells the notifier to show the failure,
 * then clears the session.
 */
package com.quatadex.android.client;

import android.widget.Toast;

import com.quatadex.android.R;
import com.quatadex.android.config.Config;
import com.quatadex.android.device.SessionManager;

class IdentifyFailedTask implements Runnable {
    final IdentifyTask task;

    IdentifyFailedTask(IdentifyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String supportContact = Config.supportContact;
        String text = task.context.getString(R.string.quatadex_toast_cant_identify, supportContact);
        Toast.makeText(task.context, text, Toast.LENGTH_SHORT).show();
        task.notifier.showFailure();
        SessionManager.getInstance(task.context).clearSession();
    }
}
