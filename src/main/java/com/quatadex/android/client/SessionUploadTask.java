/*
 * Executor job, submitted by dispatchSession, that switches one session online.
 */
package com.quatadex.android.client;

import com.quatadex.android.session.Session;

class SessionUploadTask implements Runnable {
    final BaseClient client;
    final Session session;
    SessionUploadTask(BaseClient client, Session session) {
        this.client = client;
        this.session = session;
    }

    @Override
    public void run() {
        session.switchOnline();
    }
}
