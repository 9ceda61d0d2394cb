/*
 * Callers chain openUrl, connect, getDataLength and download2File, then call disconnect in a
 * finally. disconnect accepts null for a connection never opened. openUrl sets a 10-second connect
 * timeout and a 30-second read timeout.
 */
package com.sydara.jtls.tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The steps of one file download over HTTP GET.
 */
public class NetworkTool {

	public static HttpURLConnection openUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** The response code. */
	public static int connect(HttpURLConnection conn) throws IOException {
		conn.connect();
		return conn.getResponseCode();
	}

	/** The announced length, -1 when unknown. */
	public static int getDataLength(HttpURLConnection conn) {
		return conn.getContentLength();
	}

	/**
	 * Copies the body to out and closes out; true when every announced byte (or, with no length,
	 * the whole body) arrived.
	 */
	public static boolean download2File(HttpURLConnection conn, OutputStream out, int dataLength) {
		// A null stream fails before anything is read.
		if (out == null) {
			return false;
		}
		try {
			InputStream in = conn.getInputStream();
			int total = 0;
			byte[] buf = new byte[8192];
			try {
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					total += n;
				}
			} finally {
				in.close();
				out.close();
			}
			// Announcing 5000 bytes and reading 4000 gives false; with a length of -1, any count
			// is accepted.
			return dataLength < 0 || total == dataLength;
		} catch (IOException e) {
			// An IOException, including one from closing, gives false.
			return false;
		}
	}

	public static void disconnect(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}
}
