/*
 * Runs each GET or POST on a shared cached thread pool. send opens an HttpURLConnection, applies
 * the timeout, user agent and extra headers, and writes the RequestParams body for POST. It then
 * reads the status, body and headers and passes them to the handler's sendResponseMessage on the
 * worker thread. Any exception becomes a call with status 0, null headers, a null body and the
 * exception.
 */
package com.zenlanor.platformsdk.http;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a pool of threads over HttpURLConnection and hands each answer to its
 * ResponseHandlerInterface.
 */
public class AsyncHttpClient {
	/**
	 * Static, so every client instance shares one pool. A cached pool creates threads as needed
	 * and reuses idle ones.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private int timeout = 10 * 1000;
	private String userAgent;
	/**
	 * The worker reads these settings when the request runs, so a change made after get or post
	 * can still affect a queued request. Adding a header name again replaces its value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void get(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			// Joins with & when the URL already has a query. Example: "a?x=1" plus "y=2" gives
			// "a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		send("GET", url, null, responseHandler);
	}

	public void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		// POST always sends a body, which is an empty form when params is null.
		send("POST", url, params == null ? new RequestParams() : params, responseHandler);
	}

	private void send(final String method, final String url, final RequestParams params,
			final ResponseHandlerInterface responseHandler) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (userAgent != null) {
						conn.setRequestProperty("User-Agent", userAgent);
					}
					for (Map.Entry<String, String> e : headers.entrySet()) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", params.getContentType());
						params.writeTo(conn.getOutputStream());
					}
					int status = conn.getResponseCode();
					// Statuses of 400 and above are read from the error stream, which can be null,
					// and then body stays null.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					byte[] body = in == null ? null : RequestParams.readAll(in);
					List<Header> list = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
						// HttpURLConnection lists the status line under a null key. Skipping that
						// key keeps only real headers.
						if (e.getKey() != null) {
							for (String v : e.getValue()) {
								list.add(new BasicHeader(e.getKey(), v));
							}
						}
					}
					responseHandler.sendResponseMessage(status, list.toArray(new Header[list.size()]), body, null);
				} catch (Exception e) {
					responseHandler.sendResponseMessage(0, null, null, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
