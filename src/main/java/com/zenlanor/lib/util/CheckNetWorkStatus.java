/*
 * Answers two connectivity questions, whether a connection exists and whether it is mobile, from
 * the active NetworkInfo.
 */
package com.zenlanor.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network connection.
 */
public class CheckNetWorkStatus {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the connected network is a mobile one (2G/3G/4G rather than Wi-Fi): the room then
	 * warns that video uses mobile data.
	 */
	public static boolean is2G(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Any connected network of TYPE_MOBILE counts, whatever its generation.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager the result is null, and both checks then return false.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
