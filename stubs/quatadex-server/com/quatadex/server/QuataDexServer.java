/*
 * Stand-in for the QuataDex feedback server (outside the program): a plain JDK HTTP server on
 * 127.0.0.1. It keeps its testers, test cycles and configuration in memory, answers the login
 * (identify) call from that state with the HTTP Basic credentials it is sent, and keeps what is
 * uploaded: identify bodies, feedback reports (/cpi/pre) and files (/fs.action). The SDK sends
 * files to a fixed file-service host; set as the HTTP proxy (proxyPort()) the server takes those
 * requests too.
 */
package com.quatadex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuataDexServer {
    private final HttpServer server;
    private final Map<String, String> testers = new LinkedHashMap<String, String>();
    /** Testers of the test cycle that log in by choosing their name (quick login): name to e-mail. */
    private final Map<String, String> quickTesters = new LinkedHashMap<String, String>();
    private String welcomeMessage = "";
    private final JSONArray testCycles = new JSONArray();
    private JSONObject conditionFilter = new JSONObject();
    public final List<JSONObject> identifyBodies = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<byte[]> files = Collections.synchronizedList(new ArrayList<byte[]>());
    private int sessionCounter;
    /** While set, the file service refuses uploads (code 1), as when it is out of service. */
    public volatile boolean refuseFiles;

    public QuataDexServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public QuataDexServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to set as the SDK's server url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int proxyPort() {
        return server.getAddress().getPort();
    }

    public void addTester(String username, String password) {
        testers.put(username, password);
    }

    public void addQuickTester(String name, String email) {
        quickTesters.put(name, email);
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    /**
     * The identify reply from the server's state: status, configuration, the quick-login testers
     * (none means password login) and the welcome message with its hash.
     */
    public JSONObject identifyReply() throws JSONException {
        JSONArray users = new JSONArray();
        for (Map.Entry<String, String> tester : quickTesters.entrySet()) {
            users.put(new JSONObject().put("name", tester.getKey()).put("email", tester.getValue()));
        }
        return new JSONObject().put("status", "OK").put("bootstrap", bootstrap()).put("users", users)
                .put("message", new JSONObject().put("content", welcomeMessage)
                        .put("hash", Integer.toHexString(welcomeMessage.hashCode())));
    }

    private JSONObject bootstrap() throws JSONException {
        JSONObject configuration = new JSONObject().put("log_emulator", true)
                .put("logging_level", "INFO").put("condition_filter", conditionFilter);
        return new JSONObject().put("permissions", "FULL").put("configuration", configuration);
    }

    public void addTestCycle(int id, String name) throws JSONException {
        testCycles.put(new JSONObject().put("id", id).put("name", name));
    }

    /** Which conditions the SDK is told to log, by label ("networking", "system", ...). */
    public void setConditionFilter(JSONObject filter) {
        conditionFilter = filter;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = readAll(exchange.getRequestBody());
        JSONObject reply;
        try {
            if (path.equals("/bug.php") && "ac=login".equals(query)) {
                reply = login(exchange, body);
            } else if (path.equals("/cpi/pre")) {
                feedback.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                reply = new JSONObject().put("code", 0);
            } else if (path.equals("/fs.action") && refuseFiles) {
                reply = new JSONObject().put("code", 1);
            } else if (path.equals("/fs.action")) {
                files.add(body);
                reply = new JSONObject().put("code", 0).put("data", new JSONObject().put("fileinfo",
                        new JSONObject().put("fileUrl", url() + "/files/" + (files.size() - 1))));
            } else {
                send(exchange, 404, new JSONObject().put("status", "BAD_REQUEST"));
                return;
            }
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        send(exchange, 200, reply);
    }

    private JSONObject login(HttpExchange exchange, byte[] body) throws JSONException {
        identifyBodies.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        String username = null;
        String password = null;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            // HTTP Basic credentials are in the standard Base64 alphabet; any other text is no
            // credentials at all
            try {
                String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = decoded.indexOf(':');
                if (colon >= 0) {
                    username = decoded.substring(0, colon);
                    password = decoded.substring(colon + 1);
                }
            } catch (IllegalArgumentException e) {
                username = null;
            }
        }
        boolean known = username != null && (quickTesters.containsKey(username)
                || (testers.containsKey(username) && testers.get(username).equals(password)));
        if (!known) {
            return new JSONObject().put("status", "BAD_CREDENTIALS");
        }
        return new JSONObject().put("status", "OK").put("session_key", "session-" + (++sessionCounter))
                .put("bootstrap", bootstrap()).put("ut_test_cycles", testCycles);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
