/*
 * Splits text for the shop pages.
 */
package com.zenlanor.meinvshow.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the shop pages.
 */
public class StringUtils {

	/**
	 * Splits the text at each separator (taken literally, not as a pattern) and drops empty
	 * parts, so "a;b;" gives {"a", "b"}. Null or empty text gives an empty array: the shop pages
	 * use the length as a list's row count.
	 */
	public static String[] split(String text, String separator) {
		if (TextUtils.isEmpty(text)) {
			return new String[0];
		}
		if (TextUtils.isEmpty(separator)) {
			// An empty separator returns the whole text. It also keeps the loop below from finding
			// a match at start over and over and never moving on.
			return new String[] { text };
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		// `<=` lets the part after the last separator be read. For "a;b;": "a" to 1, "b" to 3,
		// then start 4 finds no separator and gives "" (dropped), and start 5 ends the loop.
		while (start <= text.length()) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			// Parts are trimmed, so " a ; b" gives {"a", "b"}, and a part of only blanks is
			// dropped.
			String part = text.substring(start, end).trim();
			if (part.length() > 0) {
				parts.add(part);
			}
			start = end + separator.length();
		}
		return parts.toArray(new String[parts.size()]);
	}
}
