/*
 * Keeps one process-wide instance that turns a cached icon into a Bitmap. ShowUtil.getIconFile
 * finds the file on disk, and BitmapFactory decodes it.
 */
package com.zenlanor.lib.afinal.bitmap.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlanor.meinvshow.common.ShowUtil;

import java.io.File;

/**
 * Reads the images the app has put in its disk cache: the gift icons that ShowUtil.syncShowGifts
 * downloads when a room opens (ShowUtil.checkIconFile).
 */
public class FinalBitmap {
	private static FinalBitmap instance;

	private Context mContext;

	private FinalBitmap(Context context) {
		// The application context keeps the long-lived singleton from holding an Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized, so two first calls cannot both build an instance. Later calls ignore their
	 * context.
	 */
	public static synchronized FinalBitmap getInstance(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	/**
	 * 从磁盘缓存读取图片，没有缓存时返回null
	 */
	public Bitmap getBitmapFromDiskCache(String url) {
		File file = ShowUtil.getIconFile(mContext, url);
		if (file == null) {
			return null;
		}
		// decodeFile returns null for an unreadable or non-image file, so a null result covers
		// that case too.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
