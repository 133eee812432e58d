package com.velnorel.android.utils.i18n;

import org.apache.http.Header;

/** A file upload or download failed. */
public interface TransferFailureListener {

	void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
