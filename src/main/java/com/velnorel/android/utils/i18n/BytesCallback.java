package com.velnorel.android.utils.i18n;

import org.apache.http.Header;

/**
 * Answer of a file download: the bytes and the local file they were saved to; failure and progress are
 * optional.
 */
public abstract class BytesCallback {

	public abstract void onSuccess(byte[] bytes, String localPath);

	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}

	public void onProgress(int bytesWritten, int totalSize) {
	}
}
