/*
 * Turns the raw body into JSON on the handler's thread and routes it to the typed callbacks, which
 * do nothing unless overridden.
 */
package com.zenlanor.platformsdk.http;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

/**
 * Parses the answer as JSON: a JSON object goes to onSuccess(int, Header[], JSONObject), any
 * other text to onSuccess(int, Header[], String). Every failure goes to
 * onFailure(int, Header[], Throwable, JSONObject), with the JSON object of the answer or null.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	public void onSuccess(int statusCode, Header[] headers, String responseString) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	}

	/**
	 * final, so subclasses override only the typed callbacks.
	 */
	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Object json = parse(responseBody);
		if (json instanceof JSONObject) {
			onSuccess(statusCode, headers, (JSONObject) json);
		} else {
			onSuccess(statusCode, headers, responseBody == null ? null
					: new String(responseBody, StandardCharsets.UTF_8));
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Object json = parse(responseBody);
		onFailure(statusCode, headers, error, json instanceof JSONObject ? (JSONObject) json : null);
	}

	/**
	 * Returns the first value JSONTokener reads from the trimmed text, or null for a null body or
	 * any parse error. Text after the first value is ignored.
	 */
	private static Object parse(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return new JSONTokener(new String(body, StandardCharsets.UTF_8).trim()).nextValue();
		} catch (Exception e) {
			return null;
		}
	}
}
