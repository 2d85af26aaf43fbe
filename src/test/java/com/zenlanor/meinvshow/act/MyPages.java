/*
 * Helpers shared by the My page tests: sign in a fresh user, start an activity after StubServer,
 * start the activity the last startActivity asked for, read a TextView's text, and click once the
 * main looper is idle.
 */
package com.zenlanor.meinvshow.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests of the My page, history and subscriptions share. */
final class MyPages {
	/**
	 * Seeded from the clock so repeated runs pick different numbers.
	 */
	private static final AtomicLong MOBILES = new AtomicLong(System.nanoTime() % 100000000L);

	private MyPages() {
	}

	/** A new user signed in at the passport, and the app's stored session taken up as at start. */
	static SignIn signIn() {
		// Example: a counter of 12345 gives "13600012345", always eleven digits starting with 136.
		SignIn me = SignIn.as("136" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L), "secret12");
		PPUtil.checkPPAccountStatus();
		Wait.until("the app signed in", PPUtil::isLogined);
		return me;
	}

	static <T extends Activity> T start(Class<T> type) {
		StubServer.start();
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The activity the last startActivity asked for, started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity also removes the intent from the queue, so each call sees the
		// next one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static void click(View v) {
		// Runs pending main-thread work first, so the click sees the view's current state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		v.performClick();
	}
}
