/*
 * Creates the DeletionQueue's worker threads, each at minimum priority and named after
 * DeletionQueue.TAG, the simple class name "DeletionQueue".
 */
package com.quatadex.android.session;

import java.util.concurrent.ThreadFactory;

class NamedThreadFactory implements ThreadFactory {

    final DeletionQueue queue;

    NamedThreadFactory(DeletionQueue queue) {
        this.queue = queue;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName(DeletionQueue.TAG);
        return thread;
    }
}
