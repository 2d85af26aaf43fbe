package com.zenlanor.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the statistics collector (the server the statistics SDK posts to): takes the JSON
 * posts at /stats/pd ({"client":{...},"events":[...]}) and keeps them in memory for tests to
 * read. A body that is not such a JSON object is refused with 400, so the SDK keeps its events.
 */
public final class StatsCollector {
	private static final List<JSONObject> posts = new CopyOnWriteArrayList<JSONObject>();

	private StatsCollector() {
	}

	static void register(StubServer s) {
		s.on("/stats/pd", call -> {
			JSONObject post;
			try {
				post = new JSONObject(call.body);
			} catch (Exception e) {
				call.reply(400, "text/plain", "not JSON".getBytes("UTF-8"));
				return;
			}
			if (post.optJSONObject("client") == null || post.optJSONArray("events") == null) {
				call.reply(400, "text/plain", "no client or events".getBytes("UTF-8"));
				return;
			}
			post.put("appkey", call.param("appkey"));
			posts.add(post);
			call.reply("{\"code\":0}");
		});
	}

	/** Every accepted post, oldest first (each with the appkey of its URL). */
	public static List<JSONObject> posts() {
		return new ArrayList<JSONObject>(posts);
	}
}
