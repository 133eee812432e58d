package com.quatadex.android.device;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids, hashes and string joins used by the reports, packets and device id.
 */
public final class Hashing {
    private static final AtomicLong counter = new AtomicLong();

    private Hashing() {
    }

    public static String fileSeparator() {
        return File.separator;
    }

    /** A new random id, e.g. for an issue report. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /** An id unique within this process and ordered by creation: time, then a counter. */
    public static String uniqueId() {
        return System.currentTimeMillis() + "_" + counter.incrementAndGet();
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String join(List<String> parts, String separator) {
        return join(parts.toArray(new String[0]), separator);
    }
}
