/*
 * Sends an HTTP POST with a JSON body and reads the reply as text, adding a Basic Authorization
 * header when credentials are given. configureConnection casts the connection to
 * HttpURLConnection, so it works only when isHttpConnection is true. It sets headers, so it has to
 * run before writeBody sends data; readResponse comes last.
 */
package com.quatadex.android.device;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;

class AuthenticatedRequest extends HttpRequest {

    private String username;
    private String password;

    AuthenticatedRequest(URLConnection aConnection, String aUsername, String aPassword) {
        super(aConnection);

        username = aUsername;
        password = aPassword;
    }

    /**
     * Passes the body to the inherited writeString unchanged, so it should already be JSON to
     * match the Content-Type set in configureConnection.
     */
    public void writeBody(String aBody) throws IOException {
        writeString(aBody);
    }

    @Override
    public boolean isHttpConnection() {
        return connection instanceof HttpURLConnection;
    }

    @Override
    public void configureConnection() {
        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
        try {
            httpURLConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept", "application/json");
        // Both timeouts are 30 seconds, given in milliseconds.
        httpURLConnection.setReadTimeout(30000);
        httpURLConnection.setConnectTimeout(30000);

        // If either credential is null, no Authorization header is sent.
        if (username != null && password != null) {
            // getBytes() uses the platform default charset before encoding.
            String usernamepassword = username + ":" + password;
            // Standard Base64 alphabet; NO_WRAP keeps the header
            // value on one line.
            String encode = new String(Base64.encode(usernamepassword.getBytes(), Base64.NO_WRAP));
            httpURLConnection.setRequestProperty("Authorization", "Basic " + encode);
        }
    }

    /**
     * getInputStream throws on an HTTP error status, so the body is then read from the error
     * stream instead. When neither stream exists, the result is "". Text is decoded as UTF-8 and
     * copied in full through copyText.
     */
    public String readResponse() throws IOException {
        InputStream in = null;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = ((HttpURLConnection) connection).getErrorStream();
        }

        if (in == null) {
            return "";
        }

        BufferedReader breader = null;
        breader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringWriter writer = new StringWriter();
        copyText(breader, writer);
        return writer.toString();
    }
}
