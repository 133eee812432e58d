/*
 * Base handler for the app's asynchronous HTTP calls. It decodes the response body, intercepts
 * replies that end the session, and passes everything else as a string to the subclass's
 * onSuccess(String). Failures are only logged. Long progress values are forwarded to an int
 * overload that subclasses can override.
 */
package com.velnorel.android.utils.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class WiseResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Order matters: the HTML check runs first, then the needRelogin flag, then the
		// system-usage-error type. In both logout cases the subclass's onSuccess is never called.
		try {
			// A null body is treated as an empty string rather than passed on as null.
			String response = "";
			if (responseBody != null)
				response = new String(responseBody, getCharset());
			// an HTML page instead of JSON is reported as a redirect
			if (response.startsWith("<!DOCTYPE html>"))
				onSuccess("{'error' : 'isRedirect'}");
			else if (JsonUtils.isJson(response)
					&& JsonUtils.hasKey(response, "needRelogin"))
				WiseApplication.getInstance().logout(
						JsonUtils.getValue(response, "error"));
			else if (JsonUtils.hasKey(response, "errorType")
					&& JsonUtils.hasKey(response, "error")
					&& "system-usage-error".equals(JsonUtils.getValue(response,
					"errorType")))
				WiseApplication.getInstance().logout(
						JsonUtils.getValue(response, "error"));
			else
				onSuccess(response);

		} catch (UnsupportedEncodingException e) {
			LogUtils.d("WiseAsyncHttpResponseHandler UnsupportedEncodingException", e.toString());
		}
	}

	public abstract void onSuccess(String response);

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Nothing is logged when error is null, even if the status shows a failure.
		if (error != null) {
			error.printStackTrace();
			LogUtils.d("WiseAsyncHttpResponseHandler onFailure, statusCode is: ", statusCode + "");
			if (responseBody != null)
				LogUtils.d("WiseAsyncHttpResponseHandler onFailure, responseBody is: ", new String(responseBody));
			LogUtils.d("WiseAsyncHttpResponseHandler onFailure", error.getMessage() == null ? "" : error.getMessage());
		}
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		onProgress((int) bytesWritten, (int) totalSize);
	}

	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
	}
}
