package com.velnorel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.model.CallRecordUploadEvent;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;

import org.apache.http.Header;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Call records and call recordings: finds the system call log entry of a dialled number, the
 * storage permission the recordings need, the recording files of a call, and uploads a recording
 * to its CRM call record.
 */
public class PermissionManager {

    public interface RecordingListener {
        void onFound(File file);

        void onNotFound();
    }

    /** Where recordings are looked for when no folder was set. */
    public static final String DEFAULT_RECORDING_PATH = "/Recordings";
    /** A recording counts as the call's when it was last written within this time of the call's end. */
    private static final long RECORDING_WINDOW_MILLIS = 5 * 60 * 1000;
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".amr", ".m4a", ".wav", ".aac", ".3gp", ".ogg", ".opus"};

    /**
     * The digits of a phone number as they are compared: separators dropped, a leading "+86",
     * "0086" or "86" before an 11-digit mobile number dropped.
     */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086") && digits.length() > 4) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /** Whether two numbers are the same line once normalized. */
    public static boolean numbersMatch(String first, String second) {
        String a = normalizeNumber(first);
        String b = normalizeNumber(second);
        return a.length() > 0 && a.equals(b);
    }

    /**
     * The newest outgoing entry of the system call log for this number, as the call record
     * fields: cpn (this phone's number), cdpn (the number called), state ("1" answered, "0" not),
     * duration and its hours/minutes/seconds, startTime and endTime (milliseconds). Null when the
     * log has no such entry.
     */
    public static Map<String, String> findCallRecord(Context context, String phoneNumber) {
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE},
                CallLog.Calls.TYPE + " = ?", new String[]{String.valueOf(CallLog.Calls.OUTGOING_TYPE)},
                CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (!numbersMatch(number, phoneNumber)) {
                    continue;
                }
                long start = cursor.getLong(1);
                long duration = cursor.getLong(2);
                Map<String, String> record = new HashMap<String, String>();
                record.put("cpn", ownNumber(context));
                record.put("cdpn", number);
                record.put("state", duration > 0 ? "1" : "0");
                record.put("duration", String.valueOf(duration));
                record.put("durationHour", String.valueOf(duration / 3600));
                record.put("durationMinute", String.valueOf(duration % 3600 / 60));
                record.put("durationSecond", String.valueOf(duration % 60));
                record.put("startTime", String.valueOf(start));
                record.put("endTime", String.valueOf(start + duration * 1000));
                return record;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private static String ownNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager != null ? telephonyManager.getLine1Number() : null;
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    // ---- storage permission ----

    /**
     * Whether the recordings can be read: from Android 11 the all-files access, before it the
     * given permissions. When they are missing and request is true, the permissions are asked for
     * with requestCode (before Android 11; from 11 the caller sends the user to the settings page
     * with requestPermission).
     */
    public static boolean checkAndRequest(Activity activity, String[] permissions, String storagePermission,
            int requestCode, boolean request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (request) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return false;
    }

    /** Asks for the storage permission: the all-files access page from Android 11, else the permission. */
    public static void requestPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 101);
        }
    }

    // ---- recordings ----

    /**
     * The recording folder: the one set on the permission screen, else /Recordings; relative to
     * the storage root, or absolute when asked.
     */
    public static String getRecordingPath(Context context, boolean absolute) {
        String path = new PreferenceStore(context, "recording_sp").getRecordingPath();
        if (path == null || path.length() == 0) {
            path = DEFAULT_RECORDING_PATH;
        }
        return absolute ? Environment.getExternalStorageDirectory() + path : path;
    }

    /** The audio files under the folder (the recording folder when null), searched in depth. */
    public static List<File> listRecordings(Context context, String folder) {
        File root = new File(folder != null ? folder : getRecordingPath(context, true));
        List<File> result = new ArrayList<File>();
        collect(root, result);
        return result;
    }

    private static void collect(File folder, List<File> result) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, result);
            } else if (isAudio(file.getName())) {
                result.add(file);
            }
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** The recordings whose file name holds the number. */
    public static List<File> findRecordingsByPhone(Context context, String phone) {
        List<File> result = new ArrayList<File>();
        String digits = normalizeNumber(phone);
        if (digits.length() == 0) {
            return result;
        }
        for (File file : listRecordings(context, null)) {
            if (file.getName().replaceAll("[^0-9]", "").contains(digits)) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * The recording of a call: the file of this number last written nearest the call's end,
     * within five minutes of it. endTime is milliseconds when isTimestamp, else
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static File findRecordingFile(Context context, String phone, String endTime, boolean isTimestamp) {
        long end;
        try {
            end = isTimestamp ? Long.parseLong(endTime)
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(endTime).getTime();
        } catch (NumberFormatException | ParseException | NullPointerException e) {
            return null;
        }
        File best = null;
        long bestDistance = Long.MAX_VALUE;
        for (File file : findRecordingsByPhone(context, phone)) {
            long distance = Math.abs(file.lastModified() - end);
            if (distance <= RECORDING_WINDOW_MILLIS && distance < bestDistance) {
                best = file;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** As findRecordingFile, off the main thread; the listener is told on the main thread. */
    public static void findRecordingFile(final Context context, final String phone, final String endTime,
            final boolean isTimestamp, final RecordingListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = findRecordingFile(context, phone, endTime, isTimestamp);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            listener.onFound(file);
                        } else {
                            listener.onNotFound();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads a recording, sets it as the recording of the call record and tells the screens
     * (CallRecordUploadEvent).
     */
    public static void uploadRecording(final Context context, final File file, String paramName, boolean isOriginal,
            final String callRecordId) {
        final Context appContext = context.getApplicationContext();
        FileTransfer.uploadFile(appContext, file.getAbsolutePath(), new TransferSuccessListener() {
            @Override
            public void onSuccess(String fileId, final String url) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("callRecordId", callRecordId);
                data.put("recording", url);
                RequestParams params = new RequestParams();
                params.put("entityName", "CallRecord");
                params.put("entityData", new Gson().toJson(data));
                HttpUtils.post("mobileApp/update", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        CallLogFileUtils.log(appContext, "录音上传", file.getName(), true, "callRecordId=" + callRecordId);
                        EventBus.getDefault().post(new CallRecordUploadEvent(callRecordId, url));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CallLogFileUtils.log(appContext, "录音上传", file.getName(), false, "更新通话记录失败");
                    }
                });
            }
        }, new TransferFailureListener() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CallLogFileUtils.log(appContext, "录音上传", file.getName(), false, "上传失败");
            }
        }, null, isOriginal, (int) file.length(), -1);
    }
}
