/*
 * Keeps the page on screen in one static field, so each new page start ends the page before it.
 */
package com.zenlanor.meinvshow.util;

import android.content.Context;

import com.zenlanor.statistics.CYAgent;

import java.util.Map;

/**
 * Page views for the statistics. Screens report only when a page starts; the page shown before
 * is ended then, so CYAgent posts its page event (page, seconds shown, page before it).
 */
public class EventReporter2 {
	private static String sCurrentPage;

	/**
	 * @param extra parameters of the page view, sent as an event named after the page; may be null
	 */
	public static synchronized void onPageStart(Context context, String pageName, Map<String, String> extra) {
		// The first page of the process has nothing to end. Starting the same page twice ends it
		// and then starts it again.
		if (sCurrentPage != null) {
			CYAgent.onPageEnd(sCurrentPage);
		}
		CYAgent.onPageStart(pageName);
		// Remembered only so the next call can end it. synchronized keeps each end and start pair
		// together when called from several threads.
		sCurrentPage = pageName;
		if (extra != null) {
			CYAgent.onEvent(context, pageName, extra);
		}
	}
}
