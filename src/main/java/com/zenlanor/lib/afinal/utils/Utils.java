/*
 * Picks the cache root for a named subdirectory, preferring external storage over the internal
 * cache.
 */
package com.zenlanor.lib.afinal.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {

	/**
	 * 获取缓存目录：SD卡可用时用外部缓存目录，否则用内部缓存目录
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can be null even when storage is mounted, and the null check
			// below covers it.
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		// The path is only built, e.g. "<cache>/bitmap", and no directory is created.
		return new File(cacheDir.getPath() + File.separator + uniqueName);
	}
}
