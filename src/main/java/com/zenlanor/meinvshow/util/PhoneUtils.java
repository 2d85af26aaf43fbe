/*
 * Static helpers with no state of their own. Each call reads what it needs from the Context given.
 * The two date helpers are inverses: date2TimeStamp turns a server date into milliseconds, and
 * timeStamp2Date shows such milliseconds. Text that neither can read is passed through unchanged
 * rather than thrown.
 */
package com.zenlanor.meinvshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlanor.lib.util.CheckNetWorkStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and app facts the screens and requests need: network, channel, version, sizes, dates.
 */
public class PhoneUtils {
	/** Message dates as the push server sends them. */
	private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";
	/** Message dates as the message center shows them. */
	private static final String SHOW_DATE = "yyyy-MM-dd HH:mm";

	public static boolean isNetworkAvailable(Context context) {
		// Delegates to the shared library's network check.
		return CheckNetWorkStatus.isNetworkAvailable(context);
	}

	/**
	 * The channel the app was built for: the manifest meta-data CY_CHANNEL_ID (the statistics
	 * report the same channel); "" when it is missing.
	 */
	public static String get_Channel_ID(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// meta.get instead of getString, because a channel made only of digits is stored in
			// the meta-data as a number and would be missed as a String.
			Object channel = meta == null ? null : meta.get("CY_CHANNEL_ID");
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating: 3 dip at density 1.5 is
		// 4.5 + 0.5 = 5 px.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * The versionName of the installed app, or null when it cannot be read.
	 */
	public static String getCurrentAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * A time stamp in milliseconds (as text) shown as "yyyy-MM-dd HH:mm"; other text is shown as
	 * it is.
	 */
	public static String timeStamp2Date(String timeStamp) {
		if (TextUtils.isEmpty(timeStamp)) {
			return "";
		}
		try {
			// The millisecond time stamp is shown in the device's time zone, e.g. "1500000000000"
			// becomes a 2017 date. Blanks around it are trimmed first.
			return new SimpleDateFormat(SHOW_DATE, Locale.getDefault()).format(new Date(Long.parseLong(timeStamp.trim())));
		} catch (NumberFormatException e) {
			return timeStamp;
		}
	}

	/**
	 * A server date "yyyy-MM-dd HH:mm:ss" as a time stamp in milliseconds (as text); text that is
	 * not such a date is kept as it is.
	 */
	public static String date2TimeStamp(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		try {
			// Parsed in the device's default time zone. SimpleDateFormat reads from the start and
			// ignores any trailing text after the seconds.
			return String.valueOf(new SimpleDateFormat(SERVER_DATE, Locale.getDefault()).parse(date.trim()).getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Leaves a screen that was opened on its own (from a push): when nothing of the app lies
	 * under it, the app's start screen is opened first.
	 */
	public static void goBackOperate(Activity activity) {
		// isTaskRoot is true when this screen is the only one in its task. Without the start
		// screen, leaving it would drop the user out of the app.
		if (activity.isTaskRoot()) {
			Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			// With no launcher activity for the package, the screen only finishes.
			if (launch != null) {
				activity.startActivity(launch);
			}
		}
		activity.finish();
	}
}
