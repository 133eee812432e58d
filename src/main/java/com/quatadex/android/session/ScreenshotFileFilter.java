/*
 * Accepts screenshot files for one packet: names that start with "screenshot" and contain the key
 * anywhere. An empty key matches every screenshot.
 */
package com.quatadex.android.session;

import java.io.File;
import java.io.FilenameFilter;

class ScreenshotFileFilter implements FilenameFilter {

    final SessionStorage storage;
    final String key;

    ScreenshotFileFilter(SessionStorage storage, String key) {
        this.storage = storage;
        this.key = key;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.contains(key) && name.startsWith("screenshot");
    }
}
