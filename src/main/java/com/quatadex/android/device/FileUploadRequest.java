/*
 * Uploads a local file as the raw POST body and describes it in a signed JSON request header.
 * configureConnection casts to HttpURLConnection and sets the headers, so it must run before
 * writeFile copies the file into the inherited output stream. readUploadResponse then reads the
 * reply, falling back to the error stream. The header's signature comes from computeSignature over
 * the other fields plus a secret key.
 */
package com.quatadex.android.device;

import com.quatadex.android.logging.Logger;
import com.quatadex.android.api.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class FileUploadRequest extends HttpRequest {

    private static final String TAG = FileUploadRequest.class.getSimpleName();

    /**
     * The whole request body; the file is opened only in writeFile.
     */
    private File file;

    FileUploadRequest(URLConnection aConnection, File file) {
        super(aConnection);
        this.file = file;
    }

    // Hashes the key-sorted "key=value" pairs (without "sig") followed by the secret key
    public String computeSignature(JSONObject json, String secretkey){
        // Pairs are joined with no separator. For {"uid":60,"op":"x"} and key "k", the hashed text
        // is "op=xuid=60k". "uid" and "shortUrlFlag" are read with getInt, so a non-numeric value
        // throws. Any exception or null argument is logged and returns null.
        try {
            if (json != null && secretkey != null) {
                StringBuffer stringBuffer = new StringBuffer();
                List<String> keys = new ArrayList<>();
                for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    keys.add(key);
                }
                // Sorting makes the signature independent of JSONObject key order.
                Collections.sort(keys);
                for (String key : keys) {
                    // Skipping "sig" gives the same result whether or not a signature is already
                    // present.
                    if ("sig".equals(key)) {
                        continue;
                    }
                    stringBuffer.append(key).append("=");
                    if ("uid".equals(key) || "shortUrlFlag".equals(key)) {
                        stringBuffer.append(String.valueOf(json.getInt(key)));
                    } else {
                        stringBuffer.append(json.getString(key));
                    }
                }
                stringBuffer.append(secretkey);

                return Hashing.hash(stringBuffer.toString());
            }
            else {
                Logger.debug(TAG, "reqjson or secretkey is null!");
                return null;
            }
        }
        catch (Exception ex){
            Logger.debug(TAG, "getSig Exception: " + ex.toString());
            return null;
        }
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
        // 1,800,000 ms is 30 minutes for both connect and read.
        httpURLConnection.setReadTimeout(1800000);
        httpURLConnection.setConnectTimeout(1800000);

        // The metadata travels in the UPLOAD-JSON header; the body carries only the file bytes.
        httpURLConnection.setRequestProperty("UPLOAD-JSON", buildUploadJson());
        httpURLConnection.setRequestProperty("accept", "*/*");
    }

    public String buildUploadJson()
    {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "op", "Ctfile.upload");
        JsonUtil.put(json, "apikey", "YOUR_API_KEY");
        // The timestamp is taken at build time, so each call yields a different signature.
        JsonUtil.put(json, "timestamp", (System.currentTimeMillis()));
        JsonUtil.put(json, "uid", 60);
        JsonUtil.put(json, "tag", "sdk_android");
        JsonUtil.put(json, "suffix", ".png");

        // The signature is computed before "sig" is inserted, over the fields added above.
        JsonUtil.put(json, "sig", computeSignature(json, "YOUR_SECRET_KEY"));

        return json.toString();
    }

    /**
     * Copies the file into the inherited request stream and closes the file even if the copy
     * throws.
     */
    public void writeFile() throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            copyStream(in, stream);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Uses the error stream on an HTTP error status and returns "" when neither stream exists.
     * Text is decoded as UTF-8.
     */
    public String readUploadResponse() throws IOException {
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
