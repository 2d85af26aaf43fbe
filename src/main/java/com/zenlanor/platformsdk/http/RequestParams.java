/*
 * Collects form fields and upload streams in insertion order, and picks the wire format by whether
 * any stream was added. Without streams, the fields are URL-encoded, both for the query string and
 * for the POST body. With streams, writeTo emits a multipart body with the fixed BOUNDARY.
 */
package com.zenlanor.platformsdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request: sent as a query string or a form body, or as a multipart body
 * once a stream is added. Null keys and values are dropped.
 */
public class RequestParams {
	private static final String BOUNDARY = "----platformsdk-boundary";
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	/**
	 * streams and fileNames share keys, and put with a stream fills both together.
	 */
	private final Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Same as put, so a repeated key replaces the earlier value instead of adding a second one.
	 */
	public void add(String key, String value) {
		put(key, value);
	}

	public void put(String key, InputStream stream, String name) {
		if (key != null && stream != null) {
			streams.put(key, stream);
			fileNames.put(key, name);
		}
	}

	/** key=value pairs, URL encoded in UTF-8, joined by '&'. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Example: a="x y" and b="&" give "a=x+y&b=%26".
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	String getContentType() {
		return streams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	void writeTo(OutputStream out) throws IOException {
		if (streams.isEmpty()) {
			out.write(getParamString().getBytes("UTF-8"));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			// In the multipart body, field values are written as they are, without URL encoding.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, InputStream> e : streams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + fileNames.get(e.getKey())
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Each stream is read fully into memory before it is written. It is not closed here.
			out.write(readAll(e.getValue()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reading stops when read returns 0 or -1.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback to the raw string is not reached in
			// practice.
			return s;
		}
	}
}
