/*
 * Runnable that calls cleanUp on one session's storage, so the deletion runs on the
 * DeletionQueue's executor thread rather than the caller's.
 */
package com.quatadex.android.session;

class CleanupTask implements Runnable {
    final DeletionQueue queue;
    final SessionStorage storage;

    CleanupTask(DeletionQueue queue, SessionStorage storage) {
        this.queue = queue;
        this.storage = storage;
    }

    @Override
    public void run() {
        storage.cleanUp();
    }
}
