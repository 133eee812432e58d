package com.velnorel.android.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velnorel.android.activity.WiseApplication;

import org.apache.http.Header;

/**
 * The app's requests to the CRM server. A path ("mobileApp/login") is joined to the server address
 * (WiseApplication.getServerUrl(): the private cloud address set by the user, or a login redirect); a full
 * URL is used as it is. One client keeps the session cookie of the login for every later request.
 */
public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	private static AsyncHttpClient client;
	private static PersistentCookieStore cookieStore;

	protected HttpUtils() {
	}

	public static synchronized AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(DEFAULT_TIMEOUT);
		}
		if (cookieStore == null && WiseApplication.getInstance() != null) {
			cookieStore = new PersistentCookieStore(WiseApplication.getInstance());
			client.setCookieStore(cookieStore);
		}
		String mobileToken = WiseApplication.getMobileToken();
		if (mobileToken != null) {
			client.addHeader("mobileToken", mobileToken);
		}
		return client;
	}

	public static void setTimeout(int timeout) {
		getClient().setTimeout(timeout);
	}

	/** The URL of a server path, or the URL itself when a full URL is given. */
	public static String getFullUrl(String path) {
		return joinUrl(WiseApplication.getServerUrl(), path);
	}

	/** A path joined to the given base URL, or the path itself when it is a full URL. */
	public static String getFullUrlOf(String base, String path) {
		return joinUrl(base, path);
	}

	static String joinUrl(String base, String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String url = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		return path.startsWith("/") ? url + path : url + "/" + path;
	}

	public static String getUrl(String path) {
		return getFullUrl(path);
	}

	/** A request whose answer format is named (only JSON answers are read, so the format is not sent). */
	public static void sendRequest(Context context, String path, String resultFormat, RequestParams params,
			ResponseHandlerInterface handler) {
		post(context, path, params, handler);
	}

	public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
		getClient().post(getFullUrl(path), params, handler);
	}

	public static void post(Context context, String path, RequestParams params, ResponseHandlerInterface handler) {
		getClient().post(context, getFullUrl(path), params, handler);
	}

	public static void request(String path, RequestParams params, ResponseHandlerInterface handler) {
		post(path, params, handler);
	}

	public static void request(Context context, String path, RequestParams params, ResponseHandlerInterface handler) {
		post(context, path, params, handler);
	}

	public static void requestWithContext(Context context, String path, RequestParams params,
			ResponseHandlerInterface handler) {
		post(context, path, params, handler);
	}

	public static void sendRequest(String path, RequestParams params, ResponseHandlerInterface handler) {
		post(path, params, handler);
	}

	public static void sendRequest(Context context, String path, RequestParams params,
			ResponseHandlerInterface handler) {
		post(context, path, params, handler);
	}

	public static void postRequest(String path, RequestParams params, ResponseHandlerInterface handler) {
		post(path, params, handler);
	}

	public static void send(String url, RequestParams params, ResponseHandlerInterface handler) {
		post(url, params, handler);
	}

	public static void get(String path, RequestParams params, ResponseHandlerInterface handler) {
		getClient().get(getFullUrl(path), params, handler);
	}

	public static void postWithTimeout(String path, RequestParams params, int timeout,
			ResponseHandlerInterface handler) {
		setTimeout(timeout);
		post(path, params, handler);
	}

	public static void requestWithTimeout(String path, RequestParams params, int timeout,
			ResponseHandlerInterface handler) {
		postWithTimeout(path, params, timeout, handler);
	}

	/**
	 * The login request. With the flag, the address tried is remembered as the last search key: the first
	 * try goes to the server address, a try after a failure to the default address; the caller stops
	 * retrying when the default address failed too. Any answer of a server clears the key, so the next
	 * login starts again at the server address.
	 */
	public static void postWithFlag(String path, RequestParams params, boolean flag,
			final ResponseHandlerInterface handler) {
		String base = WiseApplication.getServerUrl();
		if (flag) {
			String tried = WiseApplication.getLastSearchKey();
			if (tried != null && !"".equals(tried)) {
				base = WiseApplication.DEFAULT_SERVER_URL;
			}
			if (WiseApplication.getInstance() != null) {
				WiseApplication.getInstance().setLastSearchKey(base);
			}
		}
		getClient().post(joinUrl(base, path), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (WiseApplication.getInstance() != null) {
					WiseApplication.getInstance().setLastSearchKey("");
				}
				handler.sendSuccessMessage(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendFailureMessage(statusCode, headers, responseBody, error);
			}
		});
	}
}
