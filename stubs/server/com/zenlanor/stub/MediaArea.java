package com.zenlanor.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the video SDK's outside servers, under "/media". A plain stand-in, not a copy of
 * any ad network or log server:
 * - the ad interface "/media/ad" answers the pre-roll and pause ads of data/media_ads.json, their
 *   paths made absolute on this server; their files come from data/media/;
 * - "/media/ad/sc" and "/media/ad/cc" count the shows and clicks of an ad (id);
 * - the player log collector keeps each posted log in memory.
 */
public final class MediaArea {
	private static final File DATA = new File("stubs/server/data");
	private static final String[] URL_KEYS = {"cc", "sc", "ad_url", "redirect_url", "app_icon"};

	private static final Map<String, AtomicInteger> shows = new ConcurrentHashMap<String, AtomicInteger>();
	private static final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<String, AtomicInteger>();
	private static final List<JSONObject> playerLogs = new ArrayList<JSONObject>();

	private MediaArea() {
	}

	static void register(StubServer s) {
		s.on("/media/ad", call -> call.reply(ads()));
		s.on("/media/ad/sc", call -> count(shows, call.param("id")));
		s.on("/media/ad/cc", call -> count(clicks, call.param("id")));
		File[] files = new File(DATA, "media").listFiles();
		for (File file : files == null ? new File[0] : files) {
			String type = file.getName().endsWith(".png") ? "image/png" : "video/x-flv";
			s.on("/media/ad/files/" + file.getName(), call -> call.reply(200, type, Files.readAllBytes(file.toPath())));
		}
		s.on("/media/cms/v2/rest/playerlog/loginfo", call -> {
			JSONArray logs = new JSONObject(call.body).getJSONArray("logs");
			synchronized (playerLogs) {
				for (int i = 0; i < logs.length(); i++) {
					playerLogs.add(logs.getJSONObject(i));
				}
			}
			call.reply("{}");
		});
	}

	/** The ads of the data file, with this server's address before each path. */
	private static String ads() throws Exception {
		JSONObject ads = new JSONObject(new String(Files.readAllBytes(new File(DATA, "media_ads.json").toPath()), StandardCharsets.UTF_8));
		JSONArray root = ads.getJSONArray("root");
		for (int i = 0; i < root.length(); i++) {
			JSONObject chan = root.getJSONObject(i).getJSONObject("chan");
			absolute(chan);
			absolute(chan.getJSONObject("custom"));
		}
		return ads.toString();
	}

	private static void absolute(JSONObject o) throws Exception {
		for (String key : URL_KEYS) {
			String value = o.optString(key);
			if (value.startsWith("/")) {
				o.put(key, StubServer.url(value));
			}
		}
	}

	private static void count(Map<String, AtomicInteger> counts, String id) {
		counts.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet();
	}

	/** How often the ad with this id was shown. */
	public static int shows(String id) {
		AtomicInteger n = shows.get(id);
		return n == null ? 0 : n.get();
	}

	public static List<JSONObject> playerLogs() {
		synchronized (playerLogs) {
			return new ArrayList<JSONObject>(playerLogs);
		}
	}
}
