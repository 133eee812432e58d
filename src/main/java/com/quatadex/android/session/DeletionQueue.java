/*
 * Deletes finished session directories in the background. enqueue builds a SessionStorage for the
 * key's directory and submits a CleanupTask to a single-thread executor, so cleanups run one at a
 * time, in submission order, on a low-priority thread.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.text.TextUtils;

import com.quatadex.android.logging.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DeletionQueue {
    static final String TAG = DeletionQueue.class.getSimpleName();

    final ThreadFactory threadFactory = new NamedThreadFactory(DeletionQueue.this);
    ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
    private final Context context;

    public DeletionQueue(Context context) {
        this.context = context;
    }

    public void enqueue(String key) {
        // Null or empty keys are ignored. SessionStorage.restore creates the directory if it is
        // absent, so cleanUp then finds an empty directory and removes it.
        if (!TextUtils.isEmpty(key)) {
            File f = new File(SessionStorage.sessionsDirectory(context), key);
            final SessionStorage storage = SessionStorage.restore(context, f);
            Logger.verbose(TAG, "Enqueuing " + key + " for deletion");
            executor.execute(new CleanupTask(DeletionQueue.this, storage));
        }
    }
}
