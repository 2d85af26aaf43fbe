/*
 * Each helper fails quietly rather than throwing: no context or no network service gives false,
 * and a failed digest gives empty text.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

/**
 * Small helpers of the statistics SDK: the network check before a post, the event time and the
 * digest that makes the session id.
 */
class Utils {

	/**
	 * True when the active network is connected.
	 */
	static boolean hasInternet(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null info means there is no active network.
		return info != null && info.isConnected();
	}

	/**
	 * The current Unix time in whole seconds, as text; CYAgent compares it with
	 * System.currentTimeMillis() / 1000.
	 */
	static String getTime() {
		// Example: 1700000000123 ms gives "1700000000"; the division drops the milliseconds.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of the text.
	 */
	static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff avoids sign extension, so a byte 0xAB gives "ab" and the
				// result has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			CyouLog.e("md5 failed: " + e);
			// Unlike the passport md5, this returns empty text instead of throwing.
			return "";
		}
	}
}
