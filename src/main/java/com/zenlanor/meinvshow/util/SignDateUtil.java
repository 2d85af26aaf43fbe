/*
 * Wraps a Calendar that is set once in the constructor and then only read.
 */
package com.zenlanor.meinvshow.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The sign page's month: reads the server's date ("yyyy-MM-dd", a time may follow). Without a
 * readable date the month is today's.
 */
public class SignDateUtil {
	/**
	 * Starts at the current time in the default time zone, which stays when the text is empty or
	 * cannot be read.
	 */
	private final Calendar calendar = Calendar.getInstance();

	public SignDateUtil(String datetime) {
		if (!TextUtils.isEmpty(datetime)) {
			try {
				// Locale.US keeps digit parsing the same on any device. parse reads only the
				// leading yyyy-MM-dd and ignores a time after it. The default lenient parsing
				// rolls "2024-13-01" into January 2025.
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(datetime.trim()));
			} catch (ParseException e) {
				L.e("SignDateUtil", "unreadable date: " + datetime);
			}
		}
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 1 to 12.
	 */
	public int getMonth() {
		// Calendar.MONTH counts from 0, hence the + 1.
		return calendar.get(Calendar.MONTH) + 1;
	}
}
