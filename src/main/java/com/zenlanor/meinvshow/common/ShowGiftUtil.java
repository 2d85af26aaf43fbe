/*
 * Finds gift gif data either in the app's assets under showgift/ or at a file path, returning a
 * stream or null, and reads a stream fully into bytes.
 */
package com.zenlanor.meinvshow.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gift animations: the gifs bundled in assets/showgift/ and those downloaded to the device.
 */
public class ShowGiftUtil {
	private static final String ASSET_DIR = "showgift/";

	/**
	 * True when assets/showgift/&lt;name&gt;.gif is bundled; false for a null name.
	 */
	public static boolean checkAssetsFileExsit(Context context, String name) {
		if (name == null) {
			return false;
		}
		// For example, the name rose opens showgift/rose.gif. The stream serves only as a probe
		// and is closed right away.
		InputStream in = getAssetsFileIS(context, ASSET_DIR + name + ".gif");
		if (in == null) {
			return false;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		return true;
	}

	/**
	 * The asset at this path, or null when there is none.
	 */
	public static InputStream getAssetsFileIS(Context context, String path) {
		try {
			return context.getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The file at this path, or null when it cannot be read.
	 */
	public static InputStream getFileIS(String path) {
		File file = new File(path);
		// A path that does not exist, or that names a directory, gives null instead of an
		// exception.
		if (!file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the stream to its end (the caller closes it).
	 */
	public static byte[] streamToBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
