package com.velnorel.crmserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in CRM server: one request of the app. Form fields and query parameters are in param(); files of
 * a multipart upload in file(); the logged-in user (from the session cookie of the login) in user().
 */
public class Request {

	public final String method;
	public final String path;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> fileNames = new HashMap<String, String>();
	final Map<String, List<String>> headers;
	final CrmState state;
	final String sessionToken;
	String newSessionToken;

	Request(String method, String path, Map<String, List<String>> headers, CrmState state, String sessionToken) {
		this.method = method;
		this.path = path;
		this.headers = headers;
		this.state = state;
		this.sessionToken = sessionToken;
	}

	/** A form field or query parameter; null when not sent. */
	public String param(String name) {
		return params.get(name);
	}

	/** A form field or query parameter; the fallback when not sent or empty. */
	public String param(String name, String fallback) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	public Map<String, String> params() {
		return params;
	}

	/** The bytes of an uploaded file field; null when not sent. */
	public byte[] file(String name) {
		return files.get(name);
	}

	public String fileName(String name) {
		return fileNames.get(name);
	}

	public String header(String name) {
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
				return entry.getValue().get(0);
			}
		}
		return null;
	}

	/** The logged-in user of this request, or null when the app sent no valid session. */
	public Map<String, Object> user() {
		Map<String, Object> user = state.sessionUser(sessionToken);
		if (user == null) {
			user = state.sessionUser(header("mobileToken"));
		}
		return user;
	}

	/** Starts a session for the user; the answer sets its cookie. */
	public void startSession(Map<String, Object> user) {
		newSessionToken = state.startSession(user);
	}

	public CrmState state() {
		return state;
	}
}
