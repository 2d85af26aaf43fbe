/*
 * Loads the player's native library, either a CPU-specific build bundled with the app or a copy of
 * a file supplied through setLibPath. setLibPath must run before an instance is constructed for
 * the copied file to be used; the constructor calls loadLibs and throws when loading failed.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class CYouLoadlib {
	private static String TAG = "CYouLoadlib";
	private static boolean sLoaded = false;
	private static String srcLibPath = null;
	private static String dstLibPath = null;

	public CYouLoadlib() throws Exception {
		if (!loadLibs()) {
			throw new Exception("Couldn't load native libs!!");
		}
	}

	public static void setLibPath(Context ctx, String path) {
		if (ctx == null) {
			return;
		}

		// Copies only when the path differs from the last successful copy; a successful copy
		// clears sLoaded so the next loadLibs loads the new file. If copying throws, the previous
		// paths stay in effect.
		if (srcLibPath == null || !srcLibPath.equals(path)) {
			File dstDir = ctx.getDir("libs", 0);
			File dstLib = new File(dstDir, "libcyouplayer.so");
			File srcLib = new File(path);
			try {
				FileInputStream fis = new FileInputStream(srcLib);
				FileOutputStream fos = new FileOutputStream(dstLib);
				int ch;
				byte[] buf = new byte[1024 * 4];
				while ((ch = fis.read(buf)) != -1) {
					fos.write(buf, 0, ch);
				}
				fos.close();
				fis.close();

				srcLibPath = path;
				dstLibPath = dstLib.getAbsolutePath();
				sLoaded = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private static boolean loadLibs() {
		// Only UnsatisfiedLinkError is caught; on it the flag stays false, so the next
		// construction tries again.
		if (sLoaded) {
			return sLoaded;
		}
		boolean err = false;

		try {
			if (TextUtils.isEmpty(srcLibPath)) {
				Log.i(TAG, "Load Lib default");
				// Checks run from most to least specific and the first match wins; loadLibrary
				// resolves a name such as "cyouplayer_neon" to libcyouplayer_neon.so.
				if (CYouInfos.ifIntelCPU()) {
					Log.i(TAG, "Load x86 Lib");
					System.loadLibrary("cyouplayer_x86");
				} else if (CYouInfos.ifSupportNeon()) {
					Log.i(TAG, "Load Neon Lib");
					System.loadLibrary("cyouplayer_neon");
				} else if (CYouInfos.ifSupportVfp()) {
					Log.i(TAG, "Load Vfp Lib");
					System.loadLibrary("cyouplayer_vfp");
				} else {
					Log.i(TAG, "Load Normal Lib");
					System.loadLibrary("cyouplayer_normal");
				}
			} else {
				Log.i(TAG, "Load Lib from path: " + srcLibPath);
				Log.i(TAG, "Load Lib from real path: " + dstLibPath);
				System.load(dstLibPath);
			}
		} catch (UnsatisfiedLinkError e) {
			err = true;
		}
		if (!err) {
			sLoaded = true;
		}
		return sLoaded;
	}
}
