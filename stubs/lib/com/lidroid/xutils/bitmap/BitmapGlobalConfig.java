package com.lidroid.xutils.bitmap;

import android.content.Context;

import com.lidroid.xutils.bitmap.core.BitmapCache;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's BitmapGlobalConfig: the disk cache path, the downloader with its
 * defaults, the cache and the threads downloads run on.
 */
public class BitmapGlobalConfig {
	private static final long DEFAULT_EXPIRY = 1000L * 60 * 60 * 24 * 30; // 30天
	private static final int DEFAULT_CONNECT_TIMEOUT = 1000 * 15;
	private static final int DEFAULT_READ_TIMEOUT = 1000 * 15;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context mContext;
	private final String diskCachePath;
	private Downloader downloader;
	private BitmapCache bitmapCache;

	public BitmapGlobalConfig(Context context, String diskCachePath) {
		this.mContext = context;
		this.diskCachePath = diskCachePath;
	}

	public String getDiskCachePath() {
		return diskCachePath;
	}

	public Downloader getDownloader() {
		return downloader;
	}

	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
		downloader.setContext(mContext);
		downloader.setDefaultExpiry(DEFAULT_EXPIRY);
		downloader.setDefaultConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
		downloader.setDefaultReadTimeout(DEFAULT_READ_TIMEOUT);
	}

	public synchronized BitmapCache getBitmapCache() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache(this);
		}
		return bitmapCache;
	}

	public ExecutorService getExecutor() {
		return EXECUTOR;
	}
}
