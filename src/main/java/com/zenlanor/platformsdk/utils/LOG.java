/*
 * Writes error and info lines to Android's log under one fixed tag.
 */
package com.zenlanor.platformsdk.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class LOG {
	private static final String TAG = "platformsdk";

	public static void e(String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
