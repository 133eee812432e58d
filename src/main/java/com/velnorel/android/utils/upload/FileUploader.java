/*
 * Sends one file to a URL as a multipart/form-data POST with a single part named "file", and
 * returns the response body as a string. It writes a part header with a time-based boundary,
 * streams the file in 1 KB chunks, writes the closing boundary, then reads the response line by
 * line. Any exception is printed and the method returns null.
 */
package com.velnorel.android.utils.upload;

import com.velnorel.android.utils.i18n.LanguageManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传组件
 */
public class FileUploader {

    // 上传文件
    public static String upload(File file, String RequestURL) {
        String result = null;

        try {
            URL url = new URL(RequestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");

            // The boundary comes from the current time in milliseconds; the same value must appear
            // in the Content-Type header and in the closing delimiter.
            String BOUNDARY = "----------" + System.currentTimeMillis();

            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);

            StringBuilder sb = new StringBuilder();
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data;name=\"file\";filename=\""
                    + file.getName() + "\"\r\n");
            sb.append("Content-Type:application/octet-stream\r\n\r\n");

            // getBytes() uses the platform default charset, so the file name is encoded in that
            // charset.
            byte[] first = sb.toString().getBytes();

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            out.write(first);

            // 文件正文部分
            // 把文件已流文件的方式 推入到url中
            DataInputStream in = new DataInputStream(new FileInputStream(file));

            int bytes = 0;

            byte[] bufferOut = new byte[1024];

            // read returns -1 at end of file; only the bytes actually read are written.
            while ((bytes = in.read(bufferOut)) != -1) {
                out.write(bufferOut, 0, bytes);
            }

            in.close();

            // 结尾部分
            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

            out.write(end_data);

            out.flush();
            out.close();

            StringBuffer br = new StringBuffer();

            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String line = null;
                // readLine drops line terminators, so a multi-line response is joined without
                // newlines.
                while ((line = reader.readLine()) != null) {
                    br.append(line);
                }
                result = br.toString();
            } catch (IOException e) {
                // The rethrown exception is caught by the outer catch, so a failed read, including
                // an HTTP error status that makes getInputStream throw, ends with result still
                // null.
                throw new IOException(LanguageManager.translate("requestError"), e);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
