/*
 * Posts each result to a Handler chosen when the object is built, and on that Handler's thread
 * splits the result by status.
 */
package com.zenlanor.platformsdk.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * Hands the answer of a request back to the thread that created the handler (the main thread
 * when that thread has no looper): onSuccess for a 2xx status, onFailure otherwise.
 */
public abstract class AsyncHttpResponseHandler implements ResponseHandlerInterface {
	private final Handler handler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		// If the building thread has no looper, the main looper is used; otherwise callbacks run
		// on the building thread.
		handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
	}

	@Override
	public void sendResponseMessage(final int statusCode, final Header[] headers,
			final byte[] responseBody, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Any error goes to onFailure. Otherwise only 200–299 counts as success, so a 304
				// or a 0 also goes to onFailure.
				if (error == null && statusCode >= 200 && statusCode < 300) {
					onSuccess(statusCode, headers, responseBody);
				} else {
					onFailure(statusCode, headers, responseBody, error);
				}
			}
		});
	}

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
