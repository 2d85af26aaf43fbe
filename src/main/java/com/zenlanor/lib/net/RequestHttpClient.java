/*
 * Starts asynchronous GET downloads through one loopj client for the whole process.
 */
package com.zenlanor.lib.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Streamed downloads (the update apk) through one shared loopj client; the handler gets the
 * response itself.
 */
public class RequestHttpClient {
	/**
	 * One static client serves all downloads.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void requestGet(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(url, responseHandler);
	}
}
