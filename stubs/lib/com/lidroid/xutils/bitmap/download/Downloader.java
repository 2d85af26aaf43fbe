package com.lidroid.xutils.bitmap.download;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.io.OutputStream;

/**
 * Stand-in for xUtils 2's Downloader: copies a uri into a stream and returns the expiry time in
 * milliseconds, or -1 on failure. The config sets the context and the defaults.
 */
public abstract class Downloader {
	private Context context;
	private long defaultExpiry;
	private int defaultConnectTimeout;
	private int defaultReadTimeout;

	public abstract long downloadToStream(String uri, OutputStream outputStream,
			BitmapUtils.BitmapLoadTask<?> task);

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public long getDefaultExpiry() {
		return defaultExpiry;
	}

	public void setDefaultExpiry(long expiry) {
		this.defaultExpiry = expiry;
	}

	public int getDefaultConnectTimeout() {
		return defaultConnectTimeout;
	}

	public void setDefaultConnectTimeout(int timeout) {
		this.defaultConnectTimeout = timeout;
	}

	public int getDefaultReadTimeout() {
		return defaultReadTimeout;
	}

	public void setDefaultReadTimeout(int timeout) {
		this.defaultReadTimeout = timeout;
	}
}
