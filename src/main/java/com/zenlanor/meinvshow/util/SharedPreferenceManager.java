/*
 * Each call fetches the file by name, so callers need no handle. Every write is its own edit and
 * commit.
 */
package com.zenlanor.meinvshow.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value at a time in a named private preferences file.
 */
public class SharedPreferenceManager {

	public static SharedPreferences getSharedPreferences(Context context, String fileName) {
		// MODE_PRIVATE keeps the file readable by this app only. The same file name gives the same
		// instance within the process.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static boolean read(Context context, String fileName, String key, boolean defValue) {
		return getSharedPreferences(context, fileName).getBoolean(key, defValue);
	}

	public static String read(Context context, String fileName, String key, String defValue) {
		return getSharedPreferences(context, fileName).getString(key, defValue);
	}

	public static void write(Context context, String fileName, String key, boolean value) {
		// commit() writes to disk before returning, on the calling thread. Its boolean result is
		// ignored.
		getSharedPreferences(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static void write(Context context, String fileName, String key, String value) {
		getSharedPreferences(context, fileName).edit().putString(key, value).commit();
	}

	public static void write(Context context, String fileName, String key, long value) {
		getSharedPreferences(context, fileName).edit().putLong(key, value).commit();
	}

	/**
	 * Removes the key from the file.
	 */
	public static void clear(Context context, String fileName, String key) {
		// After removal, a read of the key returns the caller's default. Removing a key that is
		// not there changes nothing.
		getSharedPreferences(context, fileName).edit().remove(key).commit();
	}
}
