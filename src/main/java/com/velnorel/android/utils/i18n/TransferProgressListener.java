package com.velnorel.android.utils.i18n;

/** Progress of a file upload or download, in bytes. */
public interface TransferProgressListener {

	void onProgress(int bytesWritten, int totalSize);
}
