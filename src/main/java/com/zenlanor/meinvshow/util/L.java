/*
 * Sends log lines to android.util.Log under a shared tag, while DEBUG allows it.
 */
package com.zenlanor.meinvshow.util;

import android.util.Log;

/**
 * The app's log: android.util.Log behind one switch. Calls without a tag log under "meinvshow".
 */
public class L {
	/** Set to false to silence the app's logs. */
	public static boolean DEBUG = true;
	private static final String TAG = "meinvshow";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			// DEBUG is read on every call, so changing it at runtime takes effect at once.
			// String.valueOf logs a null message as the text null.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
