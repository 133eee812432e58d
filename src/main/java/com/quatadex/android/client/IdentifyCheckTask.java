/*
 * Runs on the handler's thread after identification succeeds: a valid session is cleared, and
 * otherwise the stored session is restored.
 */
package com.quatadex.android.client;

import com.quatadex.android.device.SessionManager;

class IdentifyCheckTask implements Runnable {
    final IdentifyTask task;
    IdentifyCheckTask(IdentifyTask task) {this.task = task;}

    @Override
    public void run() {
        if (SessionManager.getInstance(task.context).isSessionValid(task.context)) {
            SessionManager.getInstance(task.context).clearSession();
        } else {
            SessionManager.getInstance(task.context).restoreSession();
        }
    }
}
