/*
 * register must run first: it loads room.json into the static data and back-dates each seeded
 * contribution by daysAgo days, then starts Chat and maps the paths. signCoin, liveId, admin and
 * kick all read data, so they hit a null before register has run. The contributions list is added
 * to by gift and summed by rank, and both hold the list's lock while doing so. Per-user state is
 * read and changed under synchronized(user). member builds each chat member. A visitor gets a
 * negative uid from a counter, so the first is "-1001". A signed-in user gets roomRole 1 as the
 * anchor, 4 as a listed admin and 0 otherwise, and vipType from shop props that have not expired.
 */
package com.zenlanor.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live room's paths of the show API stand-in (not a copy of any real server): init.action
 * (the anchor, the room, the stream, the chat node and a chat token), dokick.action (a room
 * admin puts someone out), query.action (the daily sign and its month), naming.action and
 * namingWeekly.action (gift contributions to the anchor: this live, the last 7 days),
 * speaker.action (a broadcast to every room: a horn bought in the shop, else coins). VIPs the shop
 * sold show in the chat and cannot be kicked.
 * Its data (live ids, admins, earlier contributions) is data/room.json; the chat is Chat.
 */
public final class ShowRoom {
	private static final File DATA = new File("stubs/server/data/room.json");
	private static final long DAY = 24L * 3600 * 1000;
	private static JSONObject data;
	private static final List<JSONObject> contributions = new ArrayList<JSONObject>();
	private static final AtomicInteger visitors = new AtomicInteger(1000);
	/** The shop's props: the violet and yellow VIP (VIP types 1, 2 in the chat), the horn. */
	private static final String VIOLET_VIP = "1";
	private static final String YELLOW_VIP = "2";
	private static final String HORN = "3";

	private ShowRoom() {
	}

	static void register(StubServer s) {
		try {
			data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
			JSONArray seed = data.getJSONArray("contributions");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject c = seed.getJSONObject(i);
				contributions.add(c.put("time", System.currentTimeMillis() - c.getLong("daysAgo") * DAY));
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data " + DATA + " not readable", e);
		}
		Chat.start();
		s.on(ShowApi.show("/m/init.action"), call -> call.reply(init(call)));
		s.on(ShowApi.show("/m/dokick.action"), call -> call.reply(kick(call)));
		s.on(ShowApi.show("/m/query.action"), call -> call.reply(sign(call)));
		s.on(ShowApi.show("/m/naming.action"), call -> call.reply(ShowApi.ok(rank(call.param("masterId"), call.param("liveId"), "sum"))));
		s.on(ShowApi.show("/m/namingWeekly.action"), call -> call.reply(ShowApi.ok(rank(call.param("masterId"), null, "amount"))));
		s.on(ShowApi.show("/m/speaker.action"), call -> call.reply(speaker(call)));
	}

	static int signCoin() {
		return data.optInt("signCoin");
	}

	/** The room's current live id; "" while it is not live. */
	private static String liveId(JSONObject room) {
		return room.optBoolean("live") ? data.optJSONObject("lives").optString(room.optString("roomId")) : "";
	}

	/** Whether a VIP prop the shop sold (propsUntil) still lasts. */
	private static boolean vip(Store.User user, String propId) {
		Long until = user.propsUntil.get(propId);
		return until != null && until > System.currentTimeMillis();
	}

	private static boolean admin(String roomId, String uid) {
		JSONArray admins = data.optJSONObject("admins").optJSONArray(roomId);
		String name = Sessions.username(uid);
		for (int i = 0; admins != null && i < admins.length(); i++) {
			if (admins.optString(i).equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** The user (null: a new visitor) as the room and its chat see them. */
	private static Chat.Member member(JSONObject room, Store.User user) throws JSONException {
		Chat.Member m = new Chat.Member();
		m.roomId = room.getString("roomId");
		if (user == null) {
			int n = visitors.incrementAndGet();
			m.uid = "-" + n;
			m.nick = "游客" + n;
			return m;
		}
		JSONObject u = user.toJson();
		m.uid = user.uid;
		m.nick = u.getString("userName");
		m.masterNo = u.getString("masterNo");
		m.icon = u.getString("icon");
		m.fanLevel = u.getInt("fanLevel");
		m.roomRole = user.uid.equals(room.getString("masterId")) ? 1 : admin(m.roomId, user.uid) ? 4 : 0;
		synchronized (user) {
			m.vipType = vip(user, VIOLET_VIP) ? 1 : vip(user, YELLOW_VIP) ? 2 : 0;
		}
		return m;
	}

	private static String init(StubServer.Call call) throws JSONException {
		Store store = Store.get();
		JSONObject room = store.room(call.param("roomId"));
		if (room == null) {
			return ShowApi.fail("100040", "房间不存在");
		}
		String roomId = room.getString("roomId");
		JSONObject anchor = store.anchor(room.getString("masterId"));
		String masterId = anchor.getString("masterId");
		Store.User user = store.userOf(call);
		boolean sub = false;
		if (user != null) {
			synchronized (user) {
				user.history.remove(roomId);
				user.history.put(roomId, System.currentTimeMillis());
				sub = user.subscriptions.contains(masterId);
			}
		}
		Chat.Member m = member(room, user);
		JSONObject roomInfo = new JSONObject().put("icon", Store.url(anchor.getString("icon")))
				.put("nickName", anchor.getString("nickName")).put("masterNo", anchor.getString("masterNo"))
				.put("masterId", masterId).put("masterLevel", anchor.getString("masterLevel")).put("name", room.getString("name"))
				.put("isShow", "1").put("text", room.optString("notice")).put("isSub", String.valueOf(sub))
				.put("masterFanNum", fans(anchor)).put("registCounts", String.valueOf(Chat.signCount(roomId)));
		JSONObject liveInfo = new JSONObject().put("limit", "0").put("giftShow", "1").put("publicChat", "1")
				.put("token", Chat.admit(m)).put("roomType", "0").put("roomLiveId", liveId(room));
		if (room.optBoolean("live")) {
			liveInfo.put("order", new JSONObject().put("1", new JSONObject().put("liveStatus", "1").put("liveTime", "")
					.put("masterLevel", anchor.getString("masterLevel")).put("masterId", masterId).put("liveId", liveId(room))
					.put("cdnType", "0").put("hd", "0").put("play", "rtmp://" + Chat.host() + "/live/" + roomId).put("ckey", "")
					.put("nickName", anchor.getString("nickName")).put("masterNo", anchor.getString("masterNo")).put("cId", "")
					.put("isMute", 0).put("breaking", "0").put("isInRoom", "1")));
		}
		JSONObject chatInfo = new JSONObject().put("chatNodeIp", Chat.host()).put("chatNodePort", String.valueOf(Chat.port()));
		JSONObject userInfo = new JSONObject().put("source", "").put("masterLevel", String.valueOf(m.masterLevel))
				.put("fanLevel", String.valueOf(m.fanLevel)).put("roomRole", String.valueOf(m.roomRole)).put("userId", m.uid)
				.put("userType", String.valueOf(m.userType)).put("registStatus", Chat.signed(roomId, m.uid));
		JSONObject obj = new JSONObject().put("roomInfo", roomInfo).put("liveInfo", liveInfo).put("chatInfo", chatInfo)
				.put("userInfo", userInfo);
		return ShowApi.ok(obj, user);
	}

	private static String fans(JSONObject anchor) {
		int fans = anchor.optInt("fans");
		for (Store.User user : Store.get().users()) {
			synchronized (user) {
				fans += user.subscriptions.contains(anchor.optString("masterId")) ? 1 : 0;
			}
		}
		return String.valueOf(fans);
	}

	/** Tells the anchor's room its fan count (chat 1/66), after a subscription to the anchor changed. */
	static void fansChanged(String masterId) throws JSONException {
		JSONObject anchor = Store.get().anchor(masterId);
		JSONObject room = Store.get().roomOfAnchor(masterId);
		if (anchor != null && room != null) {
			JSONObject ct = new JSONObject().put("masterId", masterId).put("count", Integer.parseInt(fans(anchor)));
			Chat.push(room.getString("roomId"), Chat.message("1", "66", Chat.escape(ct.toString())));
		}
	}

	/** A room admin puts someone out: not themselves, not the anchor, not another admin, not a VIP. */
	private static String kick(StubServer.Call call) throws JSONException {
		Store store = Store.get();
		Store.User user = store.userOf(call);
		JSONObject room = store.room(call.param("roomId"));
		String target = call.param("targetUserId");
		if (user == null || room == null) {
			return ShowApi.fail("100001", "请先登录");
		}
		String roomId = room.getString("roomId");
		if (target.equals(user.uid)) {
			return ShowApi.fail("100030", "不能踢自己");
		}
		if (target.equals(room.getString("masterId"))) {
			return room.optBoolean("live") ? ShowApi.fail("100031", "不能踢出正在直播的用户") : ShowApi.fail("100032", "不能踢出该用户");
		}
		JSONObject who = Chat.member(roomId, target);
		if (!admin(roomId, user.uid) || admin(roomId, target) || (who != null && who.optInt("vipType") != 0)) {
			return ShowApi.fail("100032", "不能踢出该用户");
		}
		if (who == null) {
			who = new JSONObject().put("masterId", target).put("masterNick", target);
		}
		Chat.kick(roomId, member(room, user), who, data.optLong("kickMinutes") * 60000);
		return ShowApi.reply(ShowApi.CODE_OK, "已将" + who.optString("masterNick") + "踢出房间", null, null);
	}

	/**
	 * The daily sign: today joins the user's signed days; the reply is this month's days up to
	 * today ("1" signed, "0" not), the days signed in a row and the date.
	 */
	private static String sign(StubServer.Call call) throws JSONException {
		Store.User user = Store.get().userOf(call);
		if (user == null) {
			return ShowApi.fail("100001", "请先登录");
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		String today = day.format(c.getTime());
		StringBuilder sequence = new StringBuilder();
		int row = 0;
		synchronized (user) {
			user.signs.add(today);
			int days = c.get(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= days; d++) {
				c.set(Calendar.DAY_OF_MONTH, d);
				boolean signed = user.signs.contains(day.format(c.getTime()));
				sequence.append(d > 1 ? "," : "").append(signed ? "1" : "0");
				row = signed ? row + 1 : 0;
			}
		}
		JSONObject obj = new JSONObject().put("index", c.get(Calendar.DAY_OF_MONTH) - 1).put("sequence", sequence)
				.put("continue", row).put("tasksign", "1").put("datetime", today);
		return ShowApi.ok(obj);
	}

	/** Gifts to the room's anchor count for the rank lists (Chat.push relays them). */
	static void gift(String roomId, JSONObject ct) throws JSONException {
		JSONObject room = Store.get().room(roomId);
		if (room == null || !room.getString("masterId").equals(ct.optString("toUserId"))) {
			return;
		}
		Store.User from = Store.get().user(ct.optString("userId"));
		synchronized (contributions) {
			contributions.add(new JSONObject().put("masterId", room.getString("masterId")).put("liveId", liveId(room))
					.put("nickname", ct.optString("userName")).put("icon", from.toJson().getString("icon"))
					.put("amount", ct.optLong("giftPrice") * ct.optLong("giftCount")).put("time", System.currentTimeMillis()));
		}
	}

	/**
	 * The senders to the anchor, most first: of this live (liveId), or of the last 7 days (null),
	 * each total under the given key.
	 */
	private static JSONObject rank(String masterId, String liveId, String key) throws JSONException {
		Map<String, JSONObject> bySender = new LinkedHashMap<String, JSONObject>();
		long since = System.currentTimeMillis() - 7 * DAY;
		synchronized (contributions) {
			for (JSONObject c : contributions) {
				if (!c.getString("masterId").equals(masterId) || (liveId != null ? !liveId.equals(c.getString("liveId")) : c.getLong("time") < since)) {
					continue;
				}
				JSONObject s = bySender.get(c.getString("nickname"));
				if (s == null) {
					s = new JSONObject().put("fromNickname", c.getString("nickname")).put("icon", Store.url(c.getString("icon"))).put(key, 0L);
					bySender.put(c.getString("nickname"), s);
				}
				s.put(key, s.getLong(key) + c.getLong("amount"));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(bySender.values());
		list.sort((a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
		return new JSONObject().put(masterId, new JSONArray(list));
	}

	/** A broadcast to every room: one of the user's horns, or coins (200000: too few). */
	private static String speaker(StubServer.Call call) throws JSONException {
		Store store = Store.get();
		Store.User user = store.userOf(call);
		if (user == null) {
			return ShowApi.fail("100001", "请先登录");
		}
		if (call.param("msg").trim().isEmpty()) {
			return ShowApi.fail("100002", "广播内容不能为空");
		}
		synchronized (user) {
			Integer horns = user.propCounts.get(HORN);
			if (horns != null && horns > 0) {
				user.propCounts.put(HORN, horns - 1);
			} else if (!user.pay(data.optLong("speakerPrice"))) {
				return ShowApi.fail("200000", "您的余额不足，请充值");
			}
		}
		JSONObject ct = new JSONObject().put("time", new SimpleDateFormat("HH:mm:ss").format(new Date())).put("userNo", user.uid)
				.put("userId", user.uid).put("userName", user.toJson().getString("userName")).put("roomId", call.param("roomId"))
				.put("from", "m").put("msg", call.param("msg")).put("url", "");
		for (JSONObject room : store.rooms) {
			Chat.push(room.getString("roomId"), Chat.message("1", "31", Chat.escape(ct.toString())));
		}
		return ShowApi.reply(ShowApi.CODE_OK, "广播已发送", null, user);
	}
}
