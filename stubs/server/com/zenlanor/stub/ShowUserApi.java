/*
 * Most paths go through user(), which answers the not-logged-in code when there is no user.
 * Otherwise it runs the handler while holding the user's lock, so changes to balance, name,
 * history and subscriptions share the lock that other synchronized(user) code uses. dosub and
 * unsub call ShowRoom.fansChanged after user() returns, whatever it answered. A history record is
 * keyed by roomId, and its pId is "p" plus that roomId. app.json is read once, on first use, and
 * kept. version compares dotted versions part by part as numbers, so "1.10" counts as newer than
 * "1.9".
 */
package com.zenlanor.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The show API stand-in's paths of a user's own pages (not a copy of any real server): the user's
 * info, rename, LeDou exchange, watch history, subscriptions (a change tells the anchor's room
 * its fan count: ShowRoom.fansChanged), and the update check with the
 * package it offers. Answers from the Store (users, anchors, rooms) and from data/app.json (the
 * newest version of the app). Replies use ShowApi's envelope.
 */
public final class ShowUserApi {
	private static final File APP = new File("stubs/server/data/app.json");
	/** Coins (乐币) one bean (乐豆) is exchanged for. */
	static final int COINS_PER_BEAN = 1;
	static final String CODE_NOT_LOGGED_IN = "100001";
	static final String CODE_FAILED = "000001";
	static final String CODE_NAME_TAKEN = "000006";
	static final String CODE_FEW_BEANS = "200001";
	private static JSONObject app;

	private ShowUserApi() {
	}

	static void register(StubServer s) {
		s.on(ShowApi.show("/m/info.action"), call -> user(call, u -> ShowApi.ok(u.toJson())));
		s.on(ShowApi.show("/m/reuname.action"), call -> user(call, u -> rename(u, call.param("name"))));
		s.on(ShowApi.show("/m/doExchange.action"), call -> user(call, u -> exchange(u, call.param("douNum"))));
		s.on(ShowApi.show("/m/rdsync.action"), call -> user(call, u -> sync(u, call.param("rid"))));
		s.on(ShowApi.show("/m/rdlook.action"), call -> user(call, u -> ShowApi.ok(history(u))));
		s.on(ShowApi.show("/m/rdremv.action"), call -> user(call, u -> remove(u, call.param("pid"))));
		s.on(ShowApi.show("/m/stofrid.action"), call -> call.reply(ShowApi.ok(liveStatus(call.param("rid")))));
		s.on(ShowApi.show("/m/mysub.action"), call -> user(call,
				u -> ShowApi.ok(subscriptions(u, ShowApi.count(call, "pnum"), ShowApi.count(call, "psize")))));
		s.on(ShowApi.show("/m/dosub.action"), call -> {
			user(call, u -> subscribe(u, call.param("subid"), true));
			ShowRoom.fansChanged(call.param("subid"));
		});
		s.on(ShowApi.show("/m/unsub.action"), call -> {
			user(call, u -> subscribe(u, call.param("subid"), false));
			ShowRoom.fansChanged(call.param("subid"));
		});
		s.on(ShowApi.api("/rest/sp/appVersion"), call -> call.reply(version(new JSONObject(call.body).optString("ver"))));
		s.on(ShowApi.api("/download/meinvshow.apk"), call -> call.reply(200, "application/vnd.android.package-archive", apk()));
	}

	interface UserReply {
		String answer(Store.User user) throws Exception;
	}

	/** Answers for the signed-in user of the call; a visitor is told to log in (no obj). */
	private static void user(StubServer.Call call, UserReply reply) throws Exception {
		Store.User user = Store.get().userOf(call);
		if (user == null) {
			call.reply(ShowApi.fail(CODE_NOT_LOGGED_IN, "请先登录"));
			return;
		}
		synchronized (user) {
			call.reply(reply.answer(user));
		}
	}

	/** A name no other user or anchor has; the new name comes back HTML-escaped. */
	private static String rename(Store.User user, String name) throws JSONException {
		name = name.trim();
		if (name.isEmpty()) {
			return ShowApi.fail(CODE_FAILED, "昵称不能为空");
		}
		for (Store.User other : Store.get().users()) {
			if (other != user && name.equals(other.name)) {
				return ShowApi.fail(CODE_NAME_TAKEN, "昵称已被使用");
			}
		}
		for (JSONObject anchor : Store.get().anchors) {
			if (name.equals(anchor.optString("nickName"))) {
				return ShowApi.fail(CODE_NAME_TAKEN, "昵称已被使用");
			}
		}
		user.name = name;
		return ShowApi.ok(escapeHtml(name));
	}

	/** douNum beans become coins; the user comes back with both balances. */
	private static String exchange(Store.User user, String douNum) throws JSONException {
		long beans;
		try {
			beans = Long.parseLong(douNum);
		} catch (NumberFormatException e) {
			beans = 0;
		}
		if (beans <= 0) {
			return ShowApi.fail(CODE_FAILED, "请输入兑换的乐豆数");
		}
		if (beans > user.jindou) {
			return ShowApi.fail(CODE_FEW_BEANS, "乐豆不足");
		}
		user.jindou -= beans;
		user.jinbi += beans * COINS_PER_BEAN;
		return ShowApi.reply(ShowApi.CODE_OK, "兑换成功", null, user);
	}

	/** rid = "roomId;timeMs,roomId;timeMs": the later time of each known room is kept. */
	private static String sync(Store.User user, String rid) throws JSONException {
		for (String entry : rid.split(",")) {
			String[] parts = entry.split(";");
			if (parts.length != 2 || Store.get().room(parts[0]) == null) {
				continue;
			}
			long time;
			try {
				time = Long.parseLong(parts[1]);
			} catch (NumberFormatException e) {
				continue;
			}
			Long had = user.history.remove(parts[0]);
			user.history.put(parts[0], had == null ? time : Math.max(had, time));
		}
		return ShowApi.ok(null);
	}

	/** The rooms watched, latest first; latestTime in seconds. */
	private static JSONArray history(Store.User user) throws JSONException {
		List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(user.history.entrySet());
		Collections.sort(entries, (a, b) -> Long.compare(b.getValue(), a.getValue()));
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Long> e : entries) {
			JSONObject room = Store.get().room(e.getKey());
			JSONObject anchor = Store.get().anchor(room.getString("masterId"));
			list.put(new JSONObject().put("masterNo", anchor.getString("masterNo")).put("roomId", e.getKey())
					.put("logo", Store.url(anchor.getString("icon"))).put("pId", pid(e.getKey()))
					.put("roomName", escapeHtml(room.getString("name"))).put("online", String.valueOf(ShowApi.audience(room)))
					.put("latestTime", e.getValue() / 1000).put("liveStatus", room.getBoolean("live")));
		}
		return list;
	}

	/** A history record's id. */
	private static String pid(String roomId) {
		return "p" + roomId;
	}

	/** pid = "p1,p2": those records are removed. */
	private static String remove(Store.User user, String pids) throws JSONException {
		List<String> gone = new ArrayList<String>();
		for (String pid : pids.split(",")) {
			gone.add(pid.trim());
		}
		user.history.keySet().removeIf(roomId -> gone.contains(pid(roomId)));
		return ShowApi.ok(null);
	}

	/** rid = "id1,id2": {"id1":true,"id2":false}, true while the room is live. */
	private static JSONObject liveStatus(String rids) throws JSONException {
		JSONObject o = new JSONObject();
		for (String rid : rids.split(",")) {
			if (!rid.isEmpty()) {
				JSONObject room = Store.get().room(rid);
				o.put(rid, room != null && room.getBoolean("live"));
			}
		}
		return o;
	}

	/** Page pnum (from 1) of psize subscribed anchors, in the order subscribed. */
	private static JSONArray subscriptions(Store.User user, int pnum, int psize) throws JSONException {
		List<String> ids = new ArrayList<String>(user.subscriptions);
		int from = Math.max(0, (pnum - 1) * psize);
		JSONArray list = new JSONArray();
		for (int i = from; i < ids.size() && i < from + psize; i++) {
			JSONObject anchor = Store.get().anchor(ids.get(i));
			JSONObject room = Store.get().roomOfAnchor(ids.get(i));
			JSONObject o = new JSONObject().put("nickname", escapeHtml(anchor.getString("nickName")))
					.put("isLive", room != null && room.getBoolean("live")).put("masterId", anchor.getString("masterId"))
					.put("masterNo", anchor.getString("masterNo")).put("masterLevel", anchor.getInt("masterLevel"))
					.put("userImg", Store.url(anchor.getString("icon")));
			if (room != null) {
				o.put("roomId", room.getString("roomId"));
			}
			list.put(o);
		}
		return new JSONArray().put(new JSONObject().put("dataList", list));
	}

	private static String subscribe(Store.User user, String masterId, boolean on) throws JSONException {
		if (Store.get().anchor(masterId) == null) {
			return ShowApi.fail(CODE_FAILED, "主播不存在");
		}
		if (on) {
			user.subscriptions.add(masterId);
			return ShowApi.reply(ShowApi.CODE_OK, "关注成功", null, null);
		}
		user.subscriptions.remove(masterId);
		return ShowApi.reply(ShowApi.CODE_OK, "取消关注成功", null, null);
	}

	/**
	 * {"result":[newest version, the running version]}: the running one's remind is "10" (update
	 * forced) below the oldest version still served, "9" (update offered) below the newest, else "0".
	 */
	private static String version(String running) throws Exception {
		JSONObject newest = app().getJSONObject("newest");
		String remind = "0";
		if (compare(running, app().getString("oldest")) < 0) {
			remind = "10";
		} else if (compare(running, newest.getString("version")) < 0) {
			remind = "9";
		}
		JSONArray result = new JSONArray();
		result.put(new JSONObject().put("version", newest.getString("version")).put("remind", remind)
				.put("remindCycle", newest.getString("remindCycle")).put("remark", newest.getString("remark"))
				.put("url", StubServer.url(ShowApi.api("/download/meinvshow.apk"))));
		result.put(new JSONObject().put("version", running).put("remind", remind)
				.put("remindCycle", newest.getString("remindCycle")).put("remark", "").put("url", ""));
		return new JSONObject().put("result", result).toString();
	}

	/** Dotted versions part by part; a missing or non-numeric part counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The package of the newest version: a zip holding a note of what it is (no app inside). */
	static byte[] apk() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry note = new ZipEntry("stand-in.txt");
		// a fixed time, so every download of the package is the same bytes
		note.setTime(315532800000L);
		zip.putNextEntry(note);
		zip.write(("stand-in package of version " + app().getJSONObject("newest").getString("version"))
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private static synchronized JSONObject app() throws Exception {
		if (app == null) {
			app = new JSONObject(new String(Files.readAllBytes(APP.toPath()), StandardCharsets.UTF_8));
		}
		return app;
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
