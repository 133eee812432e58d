/*
 * Accepts a session entry whose listing through EmptyDirEntryFilter is empty, or whose list call
 * returns null, as File.list does for non-directories.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

final class EmptyDirFilter implements FilenameFilter {
    @Override
    public boolean accept(File sessionsDirectory, String sessionName) {
            File dir = new File(sessionsDirectory, sessionName);
            String[] messages = dir.list(new EmptyDirEntryFilter(EmptyDirFilter.this));
            return messages == null || messages.length == 0;
    }
}
