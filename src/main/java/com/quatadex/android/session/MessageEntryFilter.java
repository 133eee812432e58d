/*
 * Accepts entries whose names start with "messages", the prefix PacketWriter gives packet files;
 * SessionDirFilter uses it to detect pending packets.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class MessageEntryFilter implements FilenameFilter {

    final SessionDirFilter filter;

    MessageEntryFilter(SessionDirFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("messages");
    }
}
