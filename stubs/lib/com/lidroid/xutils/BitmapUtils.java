package com.lidroid.xutils;

import android.content.Context;

import com.lidroid.xutils.bitmap.BitmapGlobalConfig;

import java.io.File;

/**
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils, served by no registry), with the fork's
 * public globalConfig and downloadGif. Only the members the app calls: files are downloaded by the
 * configured Downloader into the disk cache under the given path and read back from it.
 */
public class BitmapUtils {

	public BitmapGlobalConfig globalConfig;

	public BitmapUtils(Context context, String diskCachePath) {
		globalConfig = new BitmapGlobalConfig(context.getApplicationContext(), diskCachePath);
	}

	/**
	 * The cached file of this uri, or null when it is not (yet) in the disk cache.
	 */
	public File getBitmapFileFromDiskCache(String uri) {
		return globalConfig.getBitmapCache().getBitmapFileFromDiskCache(uri);
	}

	/**
	 * Downloads the uri into the disk cache on a background thread, with no view to show it in.
	 */
	public void downloadGif(Context context, final String uri) {
		globalConfig.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				globalConfig.getBitmapCache().downloadToDiskCache(uri, null);
			}
		});
	}

	/**
	 * The load of one uri for one target view. No target is loaded through this stand-in; the type
	 * is what Downloader.downloadToStream receives (null for downloadGif).
	 */
	public static class BitmapLoadTask<T> {
	}
}
