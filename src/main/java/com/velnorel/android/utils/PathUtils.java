package com.velnorel.android.utils;

import android.net.Uri;

import java.io.File;

/**
 * Paths of the photos picked for upload: a plain file path, or a "file://" or "content://" URI
 * naming the file.
 */
public class PathUtils {

	public static final int TYPE_FILE_PATH = 0;
	public static final int TYPE_FILE_URI = 1;
	public static final int TYPE_CONTENT_URI = 2;

	/** TYPE_FILE_PATH for a plain path, TYPE_FILE_URI or TYPE_CONTENT_URI for a URI. */
	public static int getPathType(String path) {
		if (path.startsWith("file://")) {
			return TYPE_FILE_URI;
		}
		if (path.startsWith("content://")) {
			return TYPE_CONTENT_URI;
		}
		return TYPE_FILE_PATH;
	}

	/** The file a path or URI names. */
	public static File resolveFile(String path) {
		if (getPathType(path) == TYPE_FILE_PATH) {
			return new File(path);
		}
		return new File(Uri.parse(path).getPath());
	}
}
