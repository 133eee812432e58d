package com.velnorel.android.utils.i18n;

import org.apache.http.Header;

/**
 * A file upload succeeded: the server's file key and its URL. Given alone to an upload, it hears the
 * failure and progress too (both do nothing unless overridden).
 */
public abstract class TransferSuccessListener implements TransferFailureListener, TransferProgressListener {

	public abstract void onSuccess(String fileKey, String url);

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
	}
}
