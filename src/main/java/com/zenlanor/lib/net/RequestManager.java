/*
 * requestData hands the work to AppPool.POOL_API, where load reads the cache row if the mode asks.
 * It then calls the server with HttpURLConnection, stores a 2xx reply and posts the callbacks. A
 * failed call goes to fail, which may answer from the cache instead. The CacheProvider table keyed
 * by cacheKey is the only shared state. Since every callback is posted to the same main looper,
 * they arrive in the order load posts them, e.g. onCacheLoaded before onSuccess.
 */
package com.zenlanor.lib.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.common.AppPool;
import com.zenlanor.meinvshow.db.CacheProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs the app's requests: the network and the cache work on the API pool, every callback on the
 * main thread. The third argument of requestData says how the cache (CacheProvider, one row per
 * request) is used:
 * <ul>
 * <li>501: the cached copy first (onCacheLoaded), then the network (onSuccess, stored); with no
 * cached copy the fresh reply also goes to onCacheLoaded, so callers that act only there act.</li>
 * <li>502: the cached copy first, then the network (stored).</li>
 * <li>503: the network first (stored); when it fails, the cached copy goes to onCacheLoaded, and
 * only without one does onFailure come.</li>
 * <li>504: the network only, nothing read or stored.</li>
 * <li>505: the cached copy only; without one, as 503.</li>
 * </ul>
 */
public class RequestManager {
	private static final int CACHE_ALWAYS_LOADED = 501;
	private static final int CACHE_THEN_NET = 502;
	private static final int NET_ELSE_CACHE = 503;
	private static final int NET_ONLY = 504;
	private static final int CACHE_ELSE_NET = 505;

	/**
	 * The 15 s limit applies to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	public static abstract class DataLoadListener {
		public abstract void onCacheLoaded(String content);

		public abstract void onSuccess(int statusCode, String content);

		public abstract void onFailure(Throwable error, String content);
	}

	/**
	 * Returns at once. Results come only through the listener, on the main thread.
	 */
	public static void requestData(final Request req, final DataLoadListener listener, final int cacheType) {
		AppPool.POOL_API.execute(new Runnable() {
			@Override
			public void run() {
				load(req, listener, cacheType);
			}
		});
	}

	/**
	 * The time (ms) the cached copy of this request was stored, 0 when there is none.
	 */
	public static long getCacheTime(Request req) {
		// Queries on the calling thread; the time is what writeCache stored.
		Cursor cursor = resolver().query(CacheProvider.CONTENT_URI, new String[] { CacheProvider.Columns.time },
				CacheProvider.Columns.requestStr + " = ?", new String[] { cacheKey(req) }, null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static void load(Request req, final DataLoadListener listener, int cacheType) {
		String key = cacheKey(req);
		String cached = null;
		// Only 501, 502 and 505 read the cache before the network.
		if (cacheType == CACHE_ALWAYS_LOADED || cacheType == CACHE_THEN_NET || cacheType == CACHE_ELSE_NET) {
			cached = readCache(key);
		}
		if (cached != null) {
			postCache(listener, cached);
			// 505 with a cached copy never touches the network.
			if (cacheType == CACHE_ELSE_NET) {
				return;
			}
		}
		final int status;
		final String content;
		Throwable error;
		try {
			HttpURLConnection conn = open(req);
			try {
				status = conn.getResponseCode();
				// For status 400 and above the error stream is read, so the server's error body
				// reaches onFailure as content.
				content = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
			} finally {
				conn.disconnect();
			}
			// Only 2xx counts as success; e.g. a 404 goes to fail with the error body.
			if (status >= 200 && status < 300) {
				if (cacheType != NET_ONLY) {
					// Every mode but 504 stores a successful reply, together with its mode.
					writeCache(cacheType, key, content);
				}
				// 501 without a cached copy posts the fresh reply to onCacheLoaded too. It is
				// posted before onSuccess, so it arrives first.
				if (cacheType == CACHE_ALWAYS_LOADED && cached == null) {
					postCache(listener, content);
				}
				post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(status, content);
					}
				});
				return;
			}
			error = new IOException("服务器错误：" + status);
			fail(listener, error, content, cacheType, key);
		} catch (IOException e) {
			// A connection or read failure is wrapped, and its message is passed on as content.
			error = new IOException("网络连接失败", e);
			fail(listener, error, e.getMessage(), cacheType, key);
		}
	}

	private static void fail(final DataLoadListener listener, final Throwable error, final String content,
			int cacheType, String key) {
		// Only 503 and 505 answer a failure from the cache. For them, onFailure comes only when no
		// row exists.
		if (cacheType == NET_ELSE_CACHE || cacheType == CACHE_ELSE_NET) {
			String cached = readCache(key);
			if (cached != null) {
				postCache(listener, cached);
				return;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(error, content);
			}
		});
	}

	private static void postCache(final DataLoadListener listener, final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCacheLoaded(content);
			}
		});
	}

	private static void post(Runnable r) {
		// A new Handler per post still uses the one main looper queue, so the post order is kept.
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static HttpURLConnection open(Request req) throws IOException {
		// reqMethod 2 means POST with the JSON body; any other value is a GET with params in the
		// query.
		boolean post = req.reqMethod == 2;
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? req.url : getUrl(req)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (post) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// A null body is sent as an empty one.
			out.write((req.body == null ? "" : req.body).getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		return conn;
	}

	/**
	 * The GET url: the params joined to the url's query. Values some builders encoded already keep
	 * their %XX escapes and '+'.
	 */
	private static String getUrl(Request req) {
		if (req.params == null || req.params.isEmpty()) {
			return req.url;
		}
		StringBuilder sb = new StringBuilder(req.url);
		char sep = req.url.contains("?") ? '&' : '?';
		// Parameters follow the map's iteration order. That order is also part of the GET cache
		// key, so the same params in another order miss the cache.
		for (Map.Entry<String, Object> e : req.params.entrySet()) {
			// A null value is sent as the text "null".
			sb.append(sep).append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String s) {
		StringBuilder sb = new StringBuilder();
		// Works on UTF-8 bytes, so "é" (bytes C3 A9) becomes "%C3%A9".
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			// Masking makes the byte unsigned (0 to 255), so bytes above 127 compare and encode
			// correctly.
			int c = b & 0xff;
			// Unreserved characters pass through, and so do '%' and '+', so already-encoded values
			// are not encoded twice. Everything else, e.g. a space, becomes %XX with upper-case
			// hex.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~%+".indexOf(c) >= 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			}
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		// A connection without a stream yields "", not an error.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			// Decoding the whole buffer at once keeps a multi-byte character that was split across
			// reads intact.
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** The cache row's key: the GET url, or the url and the body of a POST. */
	private static String cacheKey(Request req) {
		return req.reqMethod == 2 ? req.url + "\n" + req.body : getUrl(req);
	}

	private static String readCache(String key) {
		Cursor cursor = resolver().query(CacheProvider.CONTENT_URI,
				new String[] { CacheProvider.Columns.responseStr }, CacheProvider.Columns.requestStr + " = ?",
				new String[] { key }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first matching row is read.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static void writeCache(int cacheType, String key, String content) {
		ContentResolver cr = resolver();
		// Delete then insert keeps at most one row per key.
		cr.delete(CacheProvider.CONTENT_URI, CacheProvider.Columns.requestStr + " = ?", new String[] { key });
		ContentValues values = new ContentValues();
		values.put(CacheProvider.Columns.requestType, cacheType);
		values.put(CacheProvider.Columns.requestStr, key);
		values.put(CacheProvider.Columns.responseStr, content);
		// The time getCacheTime reports.
		values.put(CacheProvider.Columns.time, System.currentTimeMillis());
		cr.insert(CacheProvider.CONTENT_URI, values);
	}

	private static ContentResolver resolver() {
		// Uses the application context, so it works from the pool threads without an Activity.
		return ShowMainApplication.context.getContentResolver();
	}
}
