/*
 * Hands out the feedback contact lists.
 */
package com.zenlanor.meinvshow.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fixed configuration: the customer-service contacts the feedback page lists.
 */
public class ShowConfig {
	private static final String[] FEEDBACK_QQ = { "1234567891", "1234567892" };
	private static final String[] FEEDBACK_PHONE = { "400-000-0000" };

	public static ArrayList<String> getFeedbackQQ() {
		// A new ArrayList on each call, so a caller may add or remove entries without changing the
		// arrays.
		return new ArrayList<String>(Arrays.asList(FEEDBACK_QQ));
	}

	public static ArrayList<String> getFeedbackPhone() {
		return new ArrayList<String>(Arrays.asList(FEEDBACK_PHONE));
	}
}
