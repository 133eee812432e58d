package com.velnorel.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The local log of the call record flow (creating call records, uploading recordings), one line
 * a step, kept for two days; shown on the save-log screen.
 */
public class CallLogFileUtils {

    private static final String FILE_NAME = "call_record_log.txt";
    private static final long KEEP_MILLIS = 2L * 24 * 60 * 60 * 1000;
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static File logFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Adds one line: time, step, data, success or failure, message.
     */
    public static synchronized void log(Context context, String step, String data, boolean success, String message) {
        if (context == null) {
            return;
        }
        String line = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date())
                + " [" + step + "] " + (success ? "成功" : "失败") + " " + data + " " + message + "\n";
        List<String> kept = keptLines(context);
        kept.add(line);
        write(context, kept);
    }

    public static synchronized String readLog(Context context) {
        StringBuilder builder = new StringBuilder();
        for (String line : keptLines(context)) {
            builder.append(line);
        }
        return builder.toString();
    }

    public static synchronized void clearLog(Context context) {
        logFile(context).delete();
    }

    /** The lines of the last two days. */
    private static List<String> keptLines(Context context) {
        List<String> lines = new ArrayList<String>();
        File file = logFile(context);
        if (!file.exists()) {
            return lines;
        }
        long oldest = System.currentTimeMillis() - KEEP_MILLIS;
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    Date date = format.parse(line.substring(0, Math.min(line.length(), DATE_PATTERN.length())));
                    if (date != null && date.getTime() < oldest) {
                        continue;
                    }
                } catch (Exception ignored) {
                }
                lines.add(line + "\n");
            }
        } catch (IOException ignored) {
        }
        return lines;
    }

    private static void write(Context context, List<String> lines) {
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logFile(context)), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
            }
        } catch (IOException ignored) {
        }
    }
}
