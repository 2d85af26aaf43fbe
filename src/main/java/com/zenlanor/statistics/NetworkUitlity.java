/*
 * Post and multPost both hand off to send, which writes the JSON text as a UTF-8 POST body, reads
 * the reply to its end and reports success as a boolean; no exception leaves this class.
 */
package com.zenlanor.statistics;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the JSON payloads of PostDataManager to the collector. Runs on the caller's thread (the
 * SDK always calls it from a worker thread). A post counts as sent only on HTTP 200.
 */
class NetworkUitlity {
	private static final int TIMEOUT = 15000;

	/**
	 * One event.
	 */
	static boolean Post(String url, String json) {
		return send(url, json);
	}

	/**
	 * Several events in one payload.
	 */
	static boolean multPost(String url, String json) {
		return send(url, json);
	}

	private static boolean send(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// The bytes are made first because fixed-length streaming needs their exact count,
			// which it sends as Content-Length without buffering the body.
			byte[] body = json.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// Error replies are read from the error stream, which can be null when there is no
			// body.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				// Draining the reply lets HttpURLConnection reuse the underlying connection.
				while (in.read(buf) != -1) {
				}
				in.close();
			}
			CyouLog.d("post " + url + " -> " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			CyouLog.e("post failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
