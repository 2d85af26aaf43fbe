/*
 * until polls about every 20 ms for up to 15 s of wall-clock time, running queued main-looper
 * tasks before each check so work posted from worker threads is delivered.
 */
package com.zenlanor.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: the app's network work ends on other threads. */
public final class Wait {
	private Wait() {
	}

	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				// Only Boolean.TRUE ends the wait; null counts as not yet.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition or an interrupt are wrapped with the description; the
			// timeout's AssertionError is not an Exception and passes through as it is.
			throw new AssertionError(what, e);
		}
	}
}
