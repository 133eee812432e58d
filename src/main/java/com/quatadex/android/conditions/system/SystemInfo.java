/*
 * Builds a one-shot JSON description of the device for the Condition interface. collect fills the
 * shared info object and getJson returns that same object. Device model and id and the OS fields
 * are always gathered. CPU, memory, storage, environment and locale are added only when
 * Core.Config.environment is the QA mode. Memory figures come both from /proc/meminfo and from
 * ActivityManager, storage from StatFs, and the environment block holds a SHA-256 of the APK
 * manifest plus environment variables and system properties.
 */
package com.quatadex.android.conditions.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quatadex.android.Core;
import com.quatadex.android.Prefs;
import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.device.DeviceIdentifier;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.device.FileExtensions;
import com.quatadex.android.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

import org.json.JSONObject;

public class SystemInfo implements Condition {

    private static final String tag = SystemInfo.class.getSimpleName();
    JSONObject info = new JSONObject();
    Context context;

    public SystemInfo(Context context) {
        this.context = context;
    }

    /**
     * The entry is attached to storage before StatFs runs, so a failing path still leaves an empty
     * object under this type and logs an error instead of throwing.
     */
    private void addStorageStats(String type, String path, JSONObject storage) {
        try {
            JSONObject entry = new JSONObject();
            JsonUtil.put(storage, type, entry);

            StatFs internal = new StatFs(path);
            // Casting to long before multiplying avoids int overflow: 2,000,000 blocks of 4096
            // bytes is 8,192,000,000, beyond the int maximum of 2,147,483,647.
            long storageSize = (long)internal.getBlockCount() * internal.getBlockSize();
            long availableSize = (long)internal.getBlockSize() * internal.getAvailableBlocks();

            JsonUtil.put(entry, "capacity", storageSize);
            JsonUtil.put(entry, "free", availableSize);

        } catch (Exception e) {
            Logger.error(tag, "statfs failed - unable to get storage information");
        }
    }

    /**
     * Reads META-INF/MANIFEST.MF from the APK at sourceDir, hashes it with SHA-256 and stores the
     * hex digest as "uuid". The value is stable for the same manifest and changes when the
     * manifest changes.
     */
    private void addUuid(JSONObject environment) {
        String packageCodePath = context.getApplicationInfo().sourceDir;
        InputStream stream = null;
        JarFile container = null;
        byte[] buffer = new byte[]{'a'};
        try {
            container = new JarFile(packageCodePath);
            stream = container.getInputStream(container.getEntry(
                    "META-INF/MANIFEST.MF"));

            int bufferSize = 16384;
            int n;
            byte[] chunk = new byte[bufferSize];
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            // Copies the entry in 16 KB chunks until read returns -1, so a manifest of any size
            // ends up whole in buffer.
            while ((n = stream.read(chunk, 0, chunk.length)) != -1) {
                byteArray.write(chunk, 0, n);
            }
            byteArray.flush();
            buffer = byteArray.toByteArray();

        } catch (IOException | NullPointerException e) {
            // the default content is hashed instead (also when the APK has no manifest entry)
        } finally {
            try {
                if (container != null) {
                    container.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digester.reset();
        byte[] sha = digester.digest(buffer);
        // BigInteger(1, sha) drops leading zero bytes, so the width 64 (32 bytes times 2)
        // zero-pads the uppercase hex back to full length; a digest starting with 0x00 would
        // otherwise print only 62 digits.
        String sha256Value = String.format("%0" + (sha.length * 2) + "X", new BigInteger(1, sha));

        JsonUtil.put(environment, "uuid", sha256Value);
    }

    /**
     * Copies every process environment variable into a "variables" object keyed by variable name.
     */
    private void addVariables(JSONObject environment) {
        JSONObject variables = new JSONObject();
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            JsonUtil.put(variables, entry.getKey(), entry.getValue());
        }
        JsonUtil.put(environment, "variables", variables);
    }

    /**
     * Only device and os are written outside QA mode; each add method puts its own top-level key
     * into info.
     */
    private void collectAll() {
        // basic properties
        addDevice();
        addOs();
        if (Core.Config.environment == Prefs.Mode.QA) {
            addCpu();
            addMemory();
            addStorage();
            addEnvironment();
            addLocale();
        }
    }

    /**
     * Keys and values are turned into strings with toString, so any non-String property is stored
     * by its text form.
     */
    private void addProperties(JSONObject environment) {
        Properties properties = java.lang.System.getProperties();
        if (properties != null) {
            JSONObject propertyList = new JSONObject();
            for (Map.Entry<Object, Object> e : properties.entrySet()) {
                String key = e.getKey().toString();
                String value = e.getValue().toString();
                JsonUtil.put(propertyList, key, value);
            }
            JsonUtil.put(environment, "properties", propertyList);
        }
    }

    private void addDevice() {
        JSONObject device = new JSONObject();
        JsonUtil.put(info, "device", device);
        JsonUtil.put(device, "model", Build.MODEL);
        JsonUtil.put(device, "id", DeviceIdentifier.getDeviceId(context));
    }

    private void addCpu() {
        // The CPU line joins Processor with Hardware, Features and BogoMIPS when present,
        // separated by "; ", with " bogoMIPS" appended to the last.
        java.util.Map<String, String> readProperties = FileExtensions.loadProperties(new File("/proc/cpuinfo"));
        StringBuilder sb = new StringBuilder();
        sb.append(readProperties.get("Processor"));
        if (readProperties.containsKey("Hardware")) { sb.append("; " + readProperties.get("Hardware")); }
        if (readProperties.containsKey("Features")) { sb.append("; " + readProperties.get("Features")); }
        if (readProperties.containsKey("BogoMIPS")) { sb.append("; " + readProperties.get("BogoMIPS") + " bogoMIPS"); }
        JsonUtil.put(info, "cpu", sb.toString());
    }

    /**
     * total and free are the raw /proc/meminfo strings, while available, is-low and low-threshold
     * come from ActivityManager.MemoryInfo filled by getMemoryInfo.
     */
    private void addMemory() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        java.util.Map<String, String> readProperties = FileExtensions.loadProperties(new File("/proc/meminfo"));
        JSONObject memory = new JSONObject();
        JsonUtil.put(info, "memory", memory);
        JsonUtil.put(memory, "total", readProperties.get("MemTotal"));
        JsonUtil.put(memory, "free", readProperties.get("MemFree"));
        JsonUtil.put(memory, "available", mi.availMem);
        JsonUtil.put(memory, "is-low", mi.lowMemory);
        JsonUtil.put(memory, "low-threshold", mi.threshold);

        // normal (lowest) per-process memory limit
        JsonUtil.put(memory, "class", activityManager.getMemoryClass());

        // looked up by reflection, any failure is ignored
        try {
            Class<?> activityManagerClass = ActivityManager.class;
            final java.lang.reflect.Method isLowRamDevice = activityManagerClass.getMethod("isLowRamDevice");
            Boolean isLowRamDeviceResults = (Boolean)isLowRamDevice.invoke(null);
            JsonUtil.put(memory, "is-low-ram-device", isLowRamDeviceResults.booleanValue());
        }
        catch (Throwable ignored) { }
    }

    /**
     * Internal storage is always measured at /data; external storage is added only when its state
     * is MEDIA_MOUNTED.
     */
    private void addStorage() {
        JSONObject storage = new JSONObject();
        JsonUtil.put(info, "storage", storage);
        addStorageStats("internal", "/data", storage);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            addStorageStats("external", Environment.getExternalStorageDirectory().getAbsolutePath(), storage);
        }
    }

    private void addOs() {
        JSONObject os = new JSONObject();
        JsonUtil.put(info, "os", os);
        JsonUtil.put(os, "name", "Android");
        JsonUtil.put(os, "version", Build.VERSION.SDK_INT);
        // The info string has the form "RELEASE CODENAME (INCREMENTAL)", next to the numeric SDK
        // level under "version".
        JsonUtil.put(os, "info", String.format("%s %s (%s)", Build.VERSION.RELEASE, Build.VERSION.CODENAME, Build.VERSION.INCREMENTAL));
    }

    private void addLocale() {
        String locale = Locale.getDefault().getDisplayName();
        JsonUtil.put(info, "locale", locale);
    }

    @Override
    public JSONObject getJson() {
        return info;
    }

    /**
     * The context argument is ignored; collection uses the context given to the constructor and
     * writes into the same info object each time.
     */
    @Override
    public void collect(Context context) {
        collectAll();
    }

    /**
     * The environment object is filled with uuid, variables and properties first and attached to
     * info only at the end.
     */
    void addEnvironment() {
        JSONObject environment = new JSONObject();
        addUuid(environment);
        addVariables(environment);
        addProperties(environment);
        JsonUtil.put(info, "environment", environment);
    }
}
