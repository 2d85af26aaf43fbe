package com.zenlanor.platformsdk.http;

import org.apache.http.Header;

/**
 * Receives the answer of a request made by AsyncHttpClient.
 */
public interface ResponseHandlerInterface {

	/**
	 * Called on the request's own thread once the answer has been read; statusCode is 0 and error
	 * is set when no answer came.
	 */
	void sendResponseMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
