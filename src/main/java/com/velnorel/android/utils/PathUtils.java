package com.velnorel.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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

	/** The file a path or URI names; for a content URI, the file its provider's row holds (_data). */
	public static File resolveFile(Context context, String path) {
		if (getPathType(path) == TYPE_FILE_PATH) {
			return new File(path);
		}
		if (getPathType(path) == TYPE_CONTENT_URI) {
			Cursor cursor = context.getContentResolver().query(Uri.parse(path),
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return new File(Uri.parse(path).getPath());
	}
}
