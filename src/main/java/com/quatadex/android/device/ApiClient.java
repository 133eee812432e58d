package com.quatadex.android.device;

import android.net.Uri;
import android.text.TextUtils;

import com.quatadex.android.Core;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QA*MASTER services API client.
 */
public final class ApiClient {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = ApiClient.class.getSimpleName();
    private ConnectionFactory factory = new ConnectionFactory();

    public static class ConnectionFactory {
        public HttpRequest createFileConnection(URLConnection connection,
                                                File file) {
            return new FileUploadRequest(connection, file);
        }

        public HttpRequest createConnection(URLConnection connection,
                                            String username, String token) {
            return new AuthenticatedRequest(connection, username, token);
        }
    }

    public static Uri toUri(String url) {
        return url == null ? null
                : Uri.parse(url.startsWith("http://")
                || url.startsWith("https://") ? url
                : "http://" + url);
    }

    private static String buildUrl(String path) {
        String baseUrl = Core.Config.serverUrl;
        if (!TextUtils.isEmpty(path)) {
            String rpath = path.startsWith("/") ? path.substring(1) : path;
            baseUrl = baseUrl + "/" + rpath;
        }
        return baseUrl;
    }

    private static String buildFsUrl(String path) {
        String baseUrl = "http://fs.upload.example";
        if (!TextUtils.isEmpty(path)) {
            String rpath = path.startsWith("/") ? path.substring(1) : path;
            baseUrl = baseUrl + "/" + rpath;
        }
        return baseUrl;
    }

    public JSONObject uploadFile(File file)
            throws IOException {
        URL url = new URL(buildFsUrl("/fs.action"));
        URLConnection connection = url.openConnection();
        FileUploadRequest req = (FileUploadRequest) factory.createFileConnection(connection, file);
        if (!req.isHttpConnection())
            throw new IOException("Protocol failed. HTTP(S) only supported");
        req.configureConnection();
        req.openStream();
        req.writeFile();
        String s = req.readUploadResponse();
        req.close();
        if (s == null)
            throw new IOException("Empty response");
        JSONObject json;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            throw new IOException("Could not parse response: " + s);
        }
        return json;
    }

    public JSONObject post(String path, String body,
                           String user, String token)
            throws IOException {
        URL url = new URL(buildUrl(path));
        URLConnection connection = url.openConnection();
        AuthenticatedRequest req = (AuthenticatedRequest) factory.createConnection(connection, user, token);
        if (!req.isHttpConnection())
            throw new IOException("Protocol failed. HTTP(S) only supported");
        req.configureConnection();
        req.openStream();
        req.writeBody(body);
        String s = req.readResponse();
        req.close();
        if (s == null)
            throw new IOException("Empty response");
        JSONObject json;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            throw new IOException("Could not parse response: " + s);
        }
        return json;
    }

}
