/*
 * Holds the state that the memory poll task and the locale receiver share: the context, a Handler,
 * the /proc/meminfo reader and the last memory snapshot used to detect changes. Both helpers are
 * built in field initializers with this watcher as owner. The Handler is bound to the Looper of
 * the thread that runs the constructor, and the poll task reposts itself on it.
 */
package com.quatadex.android.conditions.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.quatadex.android.device.FileExtensions;

import java.io.File;

public class SystemConditionWatcher {
    Context context;
    Handler handler;
    Runnable pollTask = new MemoryPollTask(this);
    BroadcastReceiver localeReceiver = new LocaleReceiver(this);


    MemoryReader reader;
    Snapshot lastSnapshot;

    public SystemConditionWatcher(Context context) {
        this.context = context;
        this.handler = new Handler();
        reader = new MemoryReader();
        // Starting from an empty Snapshot means the first poll compares against these defaults
        // rather than a real reading.
        lastSnapshot = new Snapshot();
    }

    static class Snapshot {
        public String   total = "";
        public String   free = "";
    }

    static class MemoryReader {
        public Snapshot read() {
            // Each read parses /proc/meminfo as key/value pairs and keeps only the MemTotal and
            // MemFree values, as strings.
            java.util.Map<String, String> readProperties = FileExtensions.loadProperties(new File("/proc/meminfo"));
            Snapshot result = new Snapshot();
            result.total = readProperties.get("MemTotal");
            result.free = readProperties.get("MemFree");
            return result;
        }
    }
}
