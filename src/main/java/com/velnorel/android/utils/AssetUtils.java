/*
 * Reads a named asset file through the Context's AssetManager into one String, logging the message
 * and returning null when an IOException occurs.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
	public static String readAssetAsString(Context context, String fileName) {
		String result = null;
		try {
			InputStream in = context.getAssets().open(fileName);			

			int length = in.available();
			byte[] buffer = new byte[length];

			in.read(buffer);
			in.close();

			// Bytes are decoded with the platform default charset.
			result = new String(buffer);
		} catch (IOException e) {
			Log.i("readAssetFileToString", "IOException: " + e.getMessage());
		}
		return result;
	}
}
