/*
 * Accepts a session directory holding at least one entry that starts with "messages";
 * non-directories list as null and are rejected.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

final class SessionDirFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        File temp = new File(dir, name);
        String[] messages = temp.list(new MessageEntryFilter(SessionDirFilter.this));
        return messages != null && messages.length > 0;
    }
}
