package com.velnorel.android.utils;

/**
 * The screens that name the HTTP layer ApiClient reach the same requests as HttpUtils
 * (request/post/sendRequest/get of a server path), and build page URLs of the server with buildUrl.
 */
public class ApiClient extends HttpUtils {

	private static ApiClient instance;

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public static String buildUrl(String path) {
		return getFullUrl(path);
	}
}
