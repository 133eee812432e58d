package com.quatadex.android.device;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public final class FileExtensions {

    public static String readFileFrom(File file, long offset) {
        if (file == null)
            throw new IllegalArgumentException("File must not be null.");
        String result = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            char[] buf = new char[1024];
            reader = new BufferedReader(
                    new FileReader(file),
                    buf.length
            );
            reader.skip(offset);
            int numRead = 0;
            while ((numRead = reader.read(buf)) >= 0) {
                sb.append(String.valueOf(buf, 0, numRead));
            }
        } catch (IOException e) {
            return result;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ignore) {
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * A new file name: the prefix, a unique id and the suffix.
     */
    public static String generateName(String prefix, String suffix) {
        return prefix + Hashing.uniqueId() + suffix;
    }

    /**
     * Extracts the extension from a filename, including the leading '.'.
     */
    public static String getExtension(String filename) {
        if (filename == null)
            return null;
        int dotPos = filename.lastIndexOf('.');
        if (dotPos == -1)
            return "";
        return filename.substring(dotPos);
    }

    /**
     * Creates a path from directory and file name, using the local platform
     * file separator.
     *
     * @param dir  The directory
     * @param file The file name. If null, then an empty string will be used as file name.
     * @return The concatenated path.
     */
    public static String joinPath(String dir, String file) {
        if (file == null)
            file = "";
        if (dir == null)
            dir = "";
        return dir + Hashing.fileSeparator() + file;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public static Map loadProperties(File propertyFile) {
        Map properties = null;
        try {
            properties = parseProperties(new FileInputStream(propertyFile));
        } catch (FileNotFoundException e) {
            properties = new HashMap();
        }
        return properties;
    }

    @SuppressWarnings("all")
    public static String[] readLines(InputStream inputStream) {
        String[] result = null;
        List lines = new ArrayList();
        {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        new DataInputStream(inputStream)), 1024);
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                return result;
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        lines.toArray(result = new String[lines.size()]);
        return result;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public static Map parseProperties(InputStream propertyStream) {
        Map properties = new HashMap();
        String[] propertyStrings = readLines(propertyStream);
        for (String prop : propertyStrings) {
            String[] parts = prop.split(":");
            if (parts.length < 2)
                continue;
            // Strip off white space from each string
            for (int i = 0; i < parts.length; i++)
                parts[i] = parts[i].trim();
            properties.put(parts[0], parts[1]);
        }
        return properties;
    }
}
