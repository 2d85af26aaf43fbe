package com.zenlanor.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The show API stand-in's state (not a copy of any real service): anchors, rooms, tags,
 * activities, gifts, props and system properties as data/show.json holds them at start, and the
 * users in memory with their coins, subscriptions, watch history and signs. Paths in the data
 * are relative to the stand-in server; url() makes them absolute.
 */
public final class Store {
	private static final File DATA = new File("stubs/server/data/show.json");
	/** Every user's icon (a placeholder of Pictures). */
	static final String USER_ICON = "/show/img/user.png";
	private static Store instance;

	public final List<JSONObject> tags;
	public final List<JSONObject> anchors;
	public final List<JSONObject> rooms;
	public final List<JSONObject> activities;
	public final List<JSONObject> giftTypes;
	public final List<JSONObject> gifts;
	public final List<JSONObject> props;
	public final List<JSONObject> numbers;
	public final JSONObject properties;
	private final long startJinbi;
	private final long startJindou;
	private final int startFanLevel;
	private final Map<String, User> users = new ConcurrentHashMap<String, User>();

	private Store(JSONObject data) throws JSONException {
		tags = objects(data.getJSONArray("tags"));
		anchors = objects(data.getJSONArray("anchors"));
		rooms = objects(data.getJSONArray("rooms"));
		activities = objects(data.getJSONArray("activities"));
		giftTypes = objects(data.getJSONArray("giftTypes"));
		gifts = objects(data.getJSONArray("gifts"));
		props = objects(data.getJSONArray("props"));
		numbers = objects(data.getJSONArray("numbers"));
		properties = data.getJSONObject("properties");
		JSONObject newUser = data.getJSONObject("newUser");
		startJinbi = newUser.getLong("jinbi");
		startJindou = newUser.getLong("jindou");
		startFanLevel = newUser.getInt("fanLevel");
	}

	/** The store, read from the data file on first use. */
	public static synchronized Store get() {
		if (instance == null) {
			try {
				instance = new Store(new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in data " + DATA + " not readable", e);
			}
		}
		return instance;
	}

	static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return Collections.unmodifiableList(list);
	}

	/** A path of the data made absolute on this server; other text as it is. */
	public static String url(String path) {
		return path.startsWith("/") ? StubServer.url(path) : path;
	}

	public JSONObject anchor(String masterId) {
		return find(anchors, "masterId", masterId);
	}

	public JSONObject room(String roomId) {
		return find(rooms, "roomId", roomId);
	}

	public JSONObject roomOfAnchor(String masterId) {
		return find(rooms, "masterId", masterId);
	}

	public JSONObject tag(long id) {
		return find(tags, "id", String.valueOf(id));
	}

	public JSONObject gift(String giftId) {
		return find(gifts, "giftId", giftId);
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The user with this uid, made with the data file's start values on first use. */
	public User user(String uid) {
		User user = users.get(uid);
		if (user == null) {
			synchronized (users) {
				user = users.get(uid);
				if (user == null) {
					user = new User(uid, Sessions.username(uid), startJinbi, startJindou, startFanLevel);
					users.put(uid, user);
				}
			}
		}
		return user;
	}

	/** The users made so far. */
	public Collection<User> users() {
		return users.values();
	}

	/** The signed-in user of a request, found by its ppinf parameter; null for a visitor. */
	public User userOf(StubServer.Call call) {
		String uid = Sessions.uid(call.param("ppinf"));
		return uid == null ? null : user(uid);
	}

	/**
	 * One user of the show: name, coins (jinbi) and beans (jindou), fan level, the anchors
	 * subscribed (masterIds), the rooms watched (roomId to time in ms, latest last), the days
	 * signed ("yyyy-MM-dd"), the props bought in the shop (a timed prop: propId to the time in ms
	 * it lasts until; a counted one: propId to how many) and the user's number (masterNo: the uid
	 * until a number is bought). Lock the user while changing it.
	 */
	public static final class User {
		public final String uid;
		public String name;
		public String masterNo;
		public long jinbi;
		public long jindou;
		public int fanLevel;
		public final Set<String> subscriptions = new LinkedHashSet<String>();
		public final Map<String, Long> history = new LinkedHashMap<String, Long>();
		public final Set<String> signs = new LinkedHashSet<String>();
		public final Map<String, Long> propsUntil = new LinkedHashMap<String, Long>();
		public final Map<String, Integer> propCounts = new LinkedHashMap<String, Integer>();

		User(String uid, String name, long jinbi, long jindou, int fanLevel) {
			this.uid = uid;
			this.name = name == null ? "用户" + uid : name;
			this.masterNo = uid;
			this.jinbi = jinbi;
			this.jindou = jindou;
			this.fanLevel = fanLevel;
		}

		/** Takes the coins if the user has them; false leaves the coins as they are. */
		public synchronized boolean pay(long coins) {
			if (coins > jinbi) {
				return false;
			}
			jinbi -= coins;
			return true;
		}

		/** The user as the show API sends it (the app's ShowUserBean). */
		public synchronized JSONObject toJson() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("userId", uid);
			o.put("userName", name);
			o.put("masterId", uid);
			o.put("masterNo", masterNo);
			o.put("masterNick", name);
			o.put("icon", url(USER_ICON));
			o.put("cover", "");
			o.put("jinbi", String.valueOf(jinbi));
			o.put("jindou", String.valueOf(jindou));
			o.put("masterLevel", "0");
			o.put("nextMasterLevel", "1");
			o.put("masterOffset", "0");
			o.put("fanLevel", String.valueOf(fanLevel));
			o.put("nextFanLevel", String.valueOf(fanLevel + 1));
			o.put("fanOffset", "0");
			o.put("status", "");
			o.put("sign", "");
			o.put("receiveFlag", "");
			o.put("liveLimit", "");
			o.put("domain", "");
			return o;
		}
	}
}
