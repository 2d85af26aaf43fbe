/*
 * Runs RequestManager.requestData against a StubServer path that echoes what it received, and
 * checks for each cache type which callbacks arrive, in what order, and whether a copy is stored.
 * The static served text decides the reply, so a test changes the server's answer between calls
 * and sees whether the stored copy or the failure comes through; hits tells whether the network
 * was reached.
 */
package com.zenlanor.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Wait;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
	private static final String PATH = "/test/requestmanager";
	/** What the test path answers; null answers 404. */
	private static volatile String served;
	/**
	 * Counts the requests the path answered within a test.
	 */
	private static final AtomicInteger hits = new AtomicInteger();

	/** Records the callbacks, each with the thread it came on. */
	static class Recorder extends RequestManager.DataLoadListener {
		/**
		 * Each callback asserts it runs on the main looper, then records its kind and content.
		 */
		final List<String> calls = new ArrayList<String>();
		Throwable error;

		@Override
		public void onCacheLoaded(String content) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			calls.add("cache:" + content);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			calls.add("success:" + content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			this.error = error;
			calls.add("failure:" + content);
		}
	}

	@Before
	public void setUp() {
		// The reply joins served, method, the q parameter and the body with "|"; "v1|GET|a|" means
		// a GET with q=a and no body.
		StubServer.start().on(PATH, call -> {
			hits.incrementAndGet();
			if (served == null) {
				call.reply(404, "text/plain", "gone".getBytes("UTF-8"));
			} else {
				call.reply(served + "|" + call.method + "|" + call.param("q") + "|" + call.body);
			}
		});
		// Reset here because both fields are static and outlive each test.
		served = null;
		hits.set(0);
	}

	private static Request get(String q) {
		Request req = new DefaultRequest();
		req.url = StubServer.url(PATH);
		req.params = new HashMap<String, Object>();
		req.params.put("q", q);
		return req;
	}

	/** Runs the request and checks its callbacks, in order; the last one ends the request. */
	private static Recorder check(Request req, int cacheType, String... expected) {
		Recorder r = new Recorder();
		RequestManager.requestData(req, r, cacheType);
		// Waits for at least the expected number, then compares exactly, so an extra callback
		// already recorded fails the test.
		Wait.until("the callbacks " + List.of(expected), () -> r.calls.size() >= expected.length);
		assertEquals(List.of(expected), r.calls);
		return r;
	}

	@Test
	public void networkFirstFallsBackToTheCacheAndFreshCacheSkipsTheNetwork() {
		served = "v1";
		check(get("a"), 503, "success:v1|GET|a|");
		// A stored copy has a time in milliseconds no later than now; 0 means none.
		long stored = RequestManager.getCacheTime(get("a"));
		assertTrue(stored > 0 && stored <= System.currentTimeMillis());

		served = null;
		// Type 503 with the server answering 404 gives the stored copy instead of the failure.
		check(get("a"), 503, "cache:v1|GET|a|");
		int before = hits.get();
		// Type 505 with a stored copy answers from it without a request, so hits stays unchanged.
		check(get("a"), 505, "cache:v1|GET|a|");
		assertEquals(before, hits.get());

		// no copy for another query: the failure comes through
		check(get("b"), 505, "failure:gone");
		assertEquals(0, RequestManager.getCacheTime(get("b")));
	}

	@Test
	public void cacheFirstShowsTheStoredCopyThenTheFreshOne() {
		served = "v1";
		// nothing stored yet: the fresh reply also counts as the cached one
		check(get("g"), 501, "cache:v1|GET|g|", "success:v1|GET|g|");
		served = "v2";
		check(get("g"), 501, "cache:v1|GET|g|", "success:v2|GET|g|");
		served = null;
		// Type 502 shows the stored v2 first, then the failure.
		check(get("g"), 502, "cache:v2|GET|g|", "failure:gone");
	}

	@Test
	public void networkOnlyNeverStoresAndReportsFailures() {
		served = "v1";
		// Type 504 answers from the network and stores nothing.
		check(get("n"), 504, "success:v1|GET|n|");
		assertEquals(0, RequestManager.getCacheTime(get("n")));

		served = null;
		assertNotNull(check(get("n"), 504, "failure:gone").error.getMessage());
	}

	@Test
	public void sendsEncodedQueryAndJsonBody() {
		served = "ok";
		// a value a builder encoded already reaches the server decoded once
		check(get("%E5%B0%8F+%E9%9B%A8%26%2B"), 504, "success:ok|GET|小 雨&+|");
		check(get("你好 a&b"), 504, "success:ok|GET|你好 a&b|");

		Request post = new DefaultRequest();
		post.url = StubServer.url(PATH);
		// reqMethod 2 sends a POST, as the echoed method shows; with no q parameter the echo's
		// query field is empty.
		post.reqMethod = 2;
		post.body = "{\"ver\":\"版本\"}";
		check(post, 504, "success:ok|POST||{\"ver\":\"版本\"}");
	}
}
