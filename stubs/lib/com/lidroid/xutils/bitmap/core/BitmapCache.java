package com.lidroid.xutils.bitmap.core;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for xUtils 2's BitmapCache, disk part only: one file per uri (named by the MD5 of the
 * uri) in the configured directory. A download goes to a temporary file that becomes the cached
 * file only when the downloader succeeds (an expiry, not -1). Expiry times are not kept: a cached
 * file stays until it is deleted.
 */
public class BitmapCache {
	private final BitmapGlobalConfig globalConfig;
	private File diskCacheDir;

	public BitmapCache(BitmapGlobalConfig globalConfig) {
		this.globalConfig = globalConfig;
	}

	/**
	 * Makes the cache directory (again, when it was removed).
	 */
	public synchronized void initDiskCache() {
		if (diskCacheDir == null) {
			diskCacheDir = new File(globalConfig.getDiskCachePath());
		}
		if (!diskCacheDir.exists() && !diskCacheDir.mkdirs()) {
			LogUtils.e("disk cache not made: " + diskCacheDir, null);
		}
	}

	public File getBitmapFileFromDiskCache(String uri) {
		initDiskCache();
		File file = new File(diskCacheDir, key(uri));
		return file.isFile() ? file : null;
	}

	/**
	 * Downloads the uri into the cache; the cached file, or null when the download failed.
	 */
	public File downloadToDiskCache(String uri, BitmapUtils.BitmapLoadTask<?> task) {
		initDiskCache();
		File file = new File(diskCacheDir, key(uri));
		File temp = new File(diskCacheDir, key(uri) + ".tmp" + Thread.currentThread().getId());
		OutputStream out = null;
		long expiry = -1;
		try {
			out = new FileOutputStream(temp);
			expiry = globalConfig.getDownloader().downloadToStream(uri, out, task);
		} catch (Throwable e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(out);
		}
		if (expiry < 0 || !temp.renameTo(file)) {
			temp.delete();
			return null;
		}
		return file;
	}

	private static String key(String uri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return String.valueOf(uri.hashCode());
		}
	}
}
