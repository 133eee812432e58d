package com.velnorel.crmserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the company's CRM server, which the app can't reach here: a plain JDK HTTP server on
 * 127.0.0.1 that keeps its records in memory (CrmState, seeded from stubs/crm-server/seed/*.json) and answers
 * the server paths the app's jobs call, in the shapes the app's parsing code reads.
 *
 * Start: {@code String baseUrl = CrmServer.start();} (a free port; system property crm.port sets one), then
 * point the app at baseUrl (its private cloud address setting). {@code main} starts it from the command line.
 *
 * A second listener, CardRecognizer, stands for the outside card recognition service on 127.0.0.1:80.
 *
 * Paths: each part has one class here (StartPaths, RecordsPaths, AccountsPaths, EventsPaths, MapPaths,
 * MessagesPaths, OtherPaths) whose register(Routes, CrmState) adds that part's paths; a part edits only its
 * own class. A path the server does not know answers 404 with {"error": "..."}.
 */
public class CrmServer {

	private static CrmServer running;

	private final HttpServer server;
	private final CrmState state;
	private final Routes routes = new Routes();

	private CrmServer(int port, CrmState state) throws IOException {
		this.state = state;
		StartPaths.register(routes, state);
		RecordsPaths.register(routes, state);
		AccountsPaths.register(routes, state);
		EventsPaths.register(routes, state);
		MapPaths.register(routes, state);
		MessagesPaths.register(routes, state);
		OtherPaths.register(routes, state);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server (again, with fresh state) seeded from the seed folder; returns its base URL. */
	public static synchronized String start() throws IOException {
		stop();
		running = new CrmServer(Integer.getInteger("crm.port", 0), CrmState.fromSeedFolder(seedFolder()));
		CardRecognizer.start();
		return running.baseUrl();
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
		CardRecognizer.stop();
	}

	/** The state of the running server (for checks of what the app sent). */
	public static synchronized CrmState state() {
		return running == null ? null : running.state;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static File seedFolder() {
		String configured = System.getProperty("crm.seed.dir");
		if (configured != null) {
			return new File(configured);
		}
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null) {
			File seed = new File(dir, "stubs/crm-server/seed");
			if (seed.isDirectory()) {
				return seed;
			}
			dir = dir.getParentFile();
		}
		return new File("stubs/crm-server/seed");
	}

	public static void main(String[] args) throws Exception {
		System.out.println("CRM stand-in server at " + start());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = Routes.strip(exchange.getRequestURI().getPath());
			Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), state,
					cookie(exchange, "JSESSIONID"));
			parseForm(exchange.getRequestURI().getRawQuery(), request);
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType, request);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), request);
			}
			if (Boolean.getBoolean("crm.log")) {
				System.out.println("[crm-server] " + exchange.getRequestMethod() + " /" + path + " " + request.params.keySet());
			}
			Route route = routes.find(path);
			Object answer;
			int status = 200;
			if (route == null) {
				status = 404;
				answer = "{\"error\":\"unknown path " + path + "\"}";
			} else {
				try {
					answer = route.answer(request);
				} catch (Exception e) {
					status = 500;
					answer = "{\"error\":\"" + String.valueOf(e).replace("\"", "'") + "\"}";
				}
			}
			if (request.newSessionToken != null) {
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + request.newSessionToken + "; Path=/");
			}
			Response response;
			if (answer instanceof Response) {
				response = (Response) answer;
			} else {
				String text = answer instanceof String ? (String) answer : new Gson().toJson(answer);
				response = Response.text(status, "application/json;charset=UTF-8", text);
			}
			exchange.getResponseHeaders().set("Content-Type", response.contentType);
			exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(response.body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	private static String cookie(HttpExchange exchange, String name) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String header : cookies) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static void parseForm(String text, Request request) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			String key = URLDecoder.decode(kv[0], "UTF-8");
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			request.params.put(key, value);
		}
	}

	static void parseMultipart(byte[] body, String contentType, Request request) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, marker, 0);
		while (start >= 0) {
			int headersStart = start + marker.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, marker, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					request.files.put(name, content);
					request.fileNames.put(name, fileName);
				} else {
					request.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A JSON error answer as the app reads it: {"error": message}. */
	public static String error(String message) {
		return new Gson().toJson(java.util.Collections.singletonMap("error", message));
	}

	/** JSON text of a map or list. */
	public static String json(Object value) {
		return new Gson().toJson(value);
	}

	static Map<String, Object> copy(Map<String, Object> row) {
		return new java.util.LinkedHashMap<String, Object>(row);
	}
}
