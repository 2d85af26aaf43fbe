/*
 * Paths are built from the path parts of MainConfig.BaseShowURL and MainConfig.BaseURL and mapped
 * in register to handlers that read Store.get() and answer through reply, which leaves out obj and
 * user when they are null. Every room list goes through byAudience, which sorts a copy with live
 * rooms first and then by audience, where a room that is not live counts 0. homeRoom then shapes
 * each room with its anchor and the anchor's first tag. Activity pages get their paths only from
 * the activities the store holds when register runs.
 */
package com.zenlanor.stub;

import com.zenlanor.meinvshow.MainConfig;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the show API (MainConfig.BaseShowURL, "/show/m/*.action") and the system API
 * (MainConfig.BaseURL, "/api/rest/..."): a small working replacement, not a copy of any real
 * server, answering each path from the Store. Replies use the envelope the app's parsers read:
 * {"code":"000000","msg":"","obj":...,"user":{ShowUserBean}}.
 * An area adds its paths in register() with show("/m/x.action") or api("/rest/..."), finds the
 * signed-in user with Store.get().userOf(call) and answers with ok(...) or fail(...).
 */
public final class ShowApi {
	public static final String CODE_OK = "000000";

	private static final String SHOW = URI.create(MainConfig.BaseShowURL).getPath();
	private static final String API = URI.create(MainConfig.BaseURL).getPath();

	private ShowApi() {
	}

	static void register(StubServer s) {
		s.on(show("/m/tags.action"), call -> call.reply(ok(tags())));
		s.on(show("/m/index.action"), call -> call.reply(ok(index(count(call, "uct"), count(call, "hct")))));
		s.on(show("/m/tagMasters.action"), call -> call.reply(ok(tagMasters(call.param("tag")))));
		s.on(api("/rest/sys/sysProperty"), call -> call.reply(sysProperty().toString()));
		s.on(show("/m/more.action"), ShowApi::more);
		for (JSONObject a : Store.get().activities) {
			s.on(a.optString("url"), call -> call.reply(200, "text/html;charset=UTF-8",
					activityPage(a.optString("title")).getBytes(StandardCharsets.UTF_8)));
		}
	}

	/** A path of the show API on this server. */
	public static String show(String path) {
		return SHOW + path;
	}

	/** A path of the system API on this server. */
	public static String api(String path) {
		return API + path;
	}

	/** The envelope; obj and user are left out when null. */
	public static String reply(String code, String msg, Object obj, Store.User user) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("code", code);
		o.put("msg", msg);
		if (obj != null) {
			o.put("obj", obj);
		}
		if (user != null) {
			o.put("user", user.toJson());
		}
		return o.toString();
	}

	public static String ok(Object obj) throws JSONException {
		return reply(CODE_OK, "", obj, null);
	}

	public static String ok(Object obj, Store.User user) throws JSONException {
		return reply(CODE_OK, "", obj, user);
	}

	public static String fail(String code, String msg) throws JSONException {
		return reply(code, msg, null, null);
	}

	/** A count parameter; 0 when absent or not a number. */
	static int count(StubServer.Call call, String key) {
		try {
			return Integer.parseInt(call.param(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The enabled tags in their order. */
	private static JSONObject tags() throws JSONException {
		List<JSONObject> enabled = new ArrayList<JSONObject>();
		for (JSONObject tag : Store.get().tags) {
			if ("ENABLE".equals(tag.optString("status"))) {
				enabled.add(tag);
			}
		}
		Collections.sort(enabled, Comparator.comparingLong(t -> t.optLong("order")));
		return new JSONObject().put("tagList", new JSONArray(enabled));
	}

	/** The home: the hct most watched rooms, the uct recommended ones, the activities. */
	private static JSONObject index(int uct, int hct) throws JSONException {
		Store store = Store.get();
		JSONArray hot = new JSONArray();
		for (JSONObject room : byAudience(store.rooms)) {
			if (hot.length() < hct) {
				hot.put(homeRoom(room));
			}
		}
		JSONArray recommended = new JSONArray();
		for (JSONObject room : byAudience(store.rooms)) {
			if (recommended.length() < uct && room.optBoolean("recommend")) {
				recommended.put(homeRoom(room));
			}
		}
		List<JSONObject> acts = new ArrayList<JSONObject>(store.activities);
		Collections.sort(acts, Comparator.comparingLong((JSONObject a) -> a.optLong("createTime")).reversed());
		JSONArray activities = new JSONArray();
		for (JSONObject a : acts) {
			activities.put(new JSONObject().put("createTime", a.getLong("createTime")).put("title", a.getString("title"))
					.put("pic", Store.url(a.getString("pic"))).put("url", Store.url(a.getString("url"))));
		}
		return new JSONObject().put("HCTMST", hot).put("UCTMST", recommended).put("HDLIST", activities);
	}

	/** The rooms of a tag's anchors; none for an unknown tag. */
	private static JSONObject tagMasters(String tagId) throws JSONException {
		Store store = Store.get();
		JSONArray list = new JSONArray();
		JSONObject tag = null;
		try {
			tag = store.tag(Long.parseLong(tagId));
		} catch (NumberFormatException e) {
			// no such tag
		}
		if (tag != null) {
			for (JSONObject room : byAudience(store.rooms)) {
				JSONObject anchor = store.anchor(room.getString("masterId"));
				if (hasTag(anchor, tag.getLong("id"))) {
					list.put(new JSONObject().put("nickName", anchor.getString("nickName"))
							.put("masterNo", anchor.getString("masterNo")).put("roomId", room.getString("roomId"))
							.put("userCount", audience(room)).put("picUrl", Store.url(anchor.getString("cover")))
							.put("liveStatus", room.getBoolean("live") ? 1 : 0).put("tagColor", tag.getString("color"))
							.put("tagName", tag.getString("tagName")));
				}
			}
		}
		return new JSONObject().put("masterList", list);
	}

	/** The recommended new anchors (more.action): every recommended room, live first. */
	public static void more(StubServer.Call call) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject room : byAudience(Store.get().rooms)) {
			if (room.optBoolean("recommend")) {
				list.put(homeRoom(room));
			}
		}
		call.reply(ok(list));
	}

	/** An activity's web page (its url is a path of this server): its title as the page title and heading. */
	private static String activityPage(String title) {
		String t = title.replace("&", "&amp;").replace("<", "&lt;");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
				+ "</h1></body></html>";
	}

	/** The system properties as {"result":[{"key","value"}]}. */
	private static JSONObject sysProperty() throws JSONException {
		JSONArray result = new JSONArray();
		JSONObject props = Store.get().properties;
		for (Iterator<String> it = props.keys(); it.hasNext();) {
			String key = it.next();
			result.put(new JSONObject().put("key", key).put("value", props.get(key)));
		}
		return new JSONObject().put("result", result);
	}

	/** A room as the home lists it: its anchor, audience, cover and first tag. */
	public static JSONObject homeRoom(JSONObject room) throws JSONException {
		Store store = Store.get();
		JSONObject anchor = store.anchor(room.getString("masterId"));
		JSONObject o = new JSONObject().put("nickName", anchor.getString("nickName"))
				.put("masterNo", anchor.getString("masterNo")).put("roomId", room.getString("roomId"))
				.put("icon", Store.url(anchor.getString("icon"))).put("userCount", audience(room))
				.put("cover", Store.url(anchor.getString("cover"))).put("liveStatus", room.getBoolean("live"));
		JSONArray tags = anchor.optJSONArray("tags");
		JSONObject tag = tags == null || tags.length() == 0 ? null : store.tag(tags.getLong(0));
		if (tag != null) {
			o.put("tagName", tag.getString("tagName")).put("tagColor", tag.getString("color"));
		}
		return o;
	}

	/** The audience of a room: nobody while it is not live. */
	public static int audience(JSONObject room) {
		return room.optBoolean("live") ? room.optInt("userCount") : 0;
	}

	/** Live rooms first, then by audience. */
	private static List<JSONObject> byAudience(List<JSONObject> rooms) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rooms);
		Collections.sort(sorted, (a, b) -> {
			if (a.optBoolean("live") != b.optBoolean("live")) {
				return a.optBoolean("live") ? -1 : 1;
			}
			return audience(b) - audience(a);
		});
		return sorted;
	}

	private static boolean hasTag(JSONObject anchor, long tagId) {
		JSONArray tags = anchor == null ? null : anchor.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			if (tags.optLong(i) == tagId) {
				return true;
			}
		}
		return false;
	}
}
