/*
 * Sends an activity lifecycle event to a fixed logging endpoint, tagged with the current session
 * key and the device id. The request is asynchronous. A successful response is only written to the
 * log, and failures go to the shared handler's failure logging.
 */
package com.velnorel.android.utils.http;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.DeviceUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.LogUtils;

import org.apache.http.Header;

public class LifecycleLogger {

	/**
	 * Method with lifecycle event log
	 * 
	 * 添加生命周期日志记录
	 */
	public static void logLifecycleEvent(final Activity activity, String event,
			String message) {
		RequestParams params = new RequestParams();
		// Read at call time, so the event carries whichever session is active when it is sent.
		params.put("user", WiseApplication.getInstance().getSessionKey());
		params.put("event", event);
		params.put("message", message);
		params.put("device", DeviceUtils.getDeviceId(true));

		String methodNameEndpoint = "https://service.example/api/gw-app-lifecycle-logs";
		String resultJsonFormat = "";
		HttpUtils.sendRequest(activity, methodNameEndpoint,
				resultJsonFormat, params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.log("businessCard", response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						super.onFailure(statusCode, headers, responseBody,
								error);
					}
				});

	}
}
