/*
 * Moves a session's storage directory into an upload folder, but only when that folder is set, is
 * a directory and is writable. The storage keeps its directory name there.
 */
package com.quatadex.android.session;

import com.quatadex.android.logging.Logger;

import java.io.File;

public class UploadDirectory {
    private static final String TAG = UploadDirectory.class.getSimpleName();

    public static boolean enabled = false;

    File directory;

    public boolean isUsable() {
        return directory != null && directory.isDirectory() && directory.canWrite();
    }

    public boolean moveSessionToUpload(Session session) {
        if (!isUsable()) {
            return false;
        }
        Logger.debug(TAG, "Moving session " + session + " to upload directory");
        // Returns false if the storage directory is missing or the rename fails.
        return session.getStorage().moveSessionTo(directory);
    }
}
