package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the packet files ("messages...") of a session directory.
 */
class EmptyDirEntryFilter implements FilenameFilter {
    final EmptyDirFilter filter;

    EmptyDirEntryFilter(EmptyDirFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("messages");
    }
}
