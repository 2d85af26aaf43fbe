/*
 * Checks the Content-Type header before handing the result to the parent, and turns a type not in
 * the list into an error.
 */
package com.zenlanor.platformsdk.http;

import org.apache.http.Header;

import java.util.Arrays;
import java.util.List;

/**
 * Takes binary answers (images) of the allowed content types only; any other type is a failure.
 */
public abstract class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final List<String> ALLOWED = Arrays.asList("application/octet-stream",
			"image/jpeg", "image/png", "image/gif");

	@Override
	public void sendResponseMessage(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		String type = null;
		if (headers != null) {
			for (Header header : headers) {
				if ("Content-Type".equalsIgnoreCase(header.getName())) {
					// If there are several Content-Type headers, the last one wins.
					type = header.getValue();
				}
			}
		}
		// The match is exact, so a type with parameters such as "image/png; q=1" fails, and so
		// does a missing header (null). An existing error is kept unchanged.
		if (error == null && !ALLOWED.contains(type)) {
			error = new IllegalStateException("Content-Type not allowed: " + type);
		}
		super.sendResponseMessage(statusCode, headers, responseBody, error);
	}
}
