/*
 * Formats a date with a pattern the caller gives.
 */
package com.zenlanor.meinvshow.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for lists.
 */
public class DateUtil {

	/**
	 * The date in the given SimpleDateFormat pattern (e.g. "yyyy-MM-dd HH:mm"); "" for no date.
	 */
	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat on each call, since one instance must not be shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
