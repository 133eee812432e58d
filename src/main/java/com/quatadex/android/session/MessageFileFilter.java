/*
 * Accepts names starting with "messages", the prefix of PacketWriter's packet files;
 * SessionStorage.listPackets uses it to list a session's packets.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class MessageFileFilter implements FilenameFilter {

    final SessionStorage storage;

    MessageFileFilter(SessionStorage storage) {
        this.storage = storage;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("messages");
    }
}
