package com.quatadex.android.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLConnection;

public abstract class HttpRequest {

  protected URLConnection connection;
  protected OutputStream stream;
  protected static int bufferSize = 16384;

  protected HttpRequest(URLConnection connection) {
    this.connection = connection;
  }

  public abstract boolean isHttpConnection();

  public abstract void configureConnection();

  protected void openStream() throws IOException {
    if (stream == null)
      stream = connection.getOutputStream();
  }

  protected void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[bufferSize];
    for (int bytes; (bytes = in.read(buffer)) != -1; )
      out.write(buffer, 0, bytes);
    out.flush();
  }

  protected void copyText(Reader in, Writer out) throws IOException {
    char[] buffer = new char[bufferSize];
    for (int bytes; (bytes = in.read(buffer)) != -1; )
      out.write(buffer, 0, bytes);
    out.flush();
  }

  protected void writeString(String s) throws IOException {
    stream.write(s.getBytes());
  }

  public void close() throws IOException {
    if (stream != null)
      stream.close();
  }
}
