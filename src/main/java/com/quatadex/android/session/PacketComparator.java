package com.quatadex.android.session;

import java.io.File;
import java.util.Comparator;

/**
 * Orders packet files oldest first: by modification time, then by name.
 */
class PacketComparator implements Comparator<File> {
    final SessionStorage storage;

    PacketComparator(SessionStorage storage) {
        this.storage = storage;
    }

    @Override
    public int compare(File a, File b) {
        int byTime = Long.compare(a.lastModified(), b.lastModified());
        return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
    }
}
