/*
 * Fetches a URL with a blocking GET and returns the body as trimmed UTF-8 text, throwing on any
 * status but 200.
 */
package com.zenlanor.platformsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests (http or https) that answer the body text.
 */
public class HttpsManager {
	private static final int TIMEOUT = 15000;

	public String getHttps(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request; any other status, including other 2xx codes, ends
			// in an IOException.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("请求失败" + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			// trim drops surrounding whitespace, such as a trailing newline, from the body.
			return bos.toString("UTF-8").trim();
		} finally {
			// Runs on both the return and the throw paths.
			conn.disconnect();
		}
	}
}
