/*
 * Lazily builds one process-wide Apache DefaultHttpClient and returns that same instance on every
 * later call.
 */
package com.zenlanor.platformsdk.net;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 各线程共用的 HttpClient (线程安全的连接管理, 15秒超时)
 */
public class CustomerHttpClient {
	/**
	 * 15000 ms, used both as the connect timeout and as the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpClient client;

	/**
	 * synchronized so that two threads calling at first use cannot build two clients.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// ThreadSafeClientConnManager lets the single client serve several threads at once,
			// over plain http on port 80 and https on port 443.
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return client;
	}
}
