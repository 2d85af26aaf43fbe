package com.zenlanor.stub;

import com.zenlanor.meinvshow.chat.ChatTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The show API stand-in's gifts (not a copy of any real service):
 * - gift.action: the gift catalogue and its type tabs from data/show.json, paths made absolute;
 * - sendgift.action: the signed-in user gives count gifts to a receiver in a room; the price is
 *   taken from the user's coins (code 200000 when they are too few), and the gift goes to the
 *   room's chat (Chat.push) as a GIFT message; gifts with a notice animation (giftType "2") also
 *   go to the gift track of every room as a SERVER_NOTICE;
 * - the gift icons and animations the catalogue names are Pictures.
 */
public final class Gifts {
	public static final String CODE_NO_COINS = "200000";

	private Gifts() {
	}

	static void register(StubServer s) {
		s.on(ShowApi.show("/m/gift.action"), call -> call.reply(ShowApi.ok(catalogue())));
		s.on(ShowApi.show("/m/sendgift.action"), Gifts::send);
	}

	/** {"gifts":[..],"types":[..]} as the data file holds them, with absolute urls. */
	private static JSONObject catalogue() throws JSONException {
		Store store = Store.get();
		JSONArray gifts = new JSONArray();
		for (JSONObject g : store.gifts) {
			JSONObject o = new JSONObject(g.toString());
			for (String key : new String[] {"giftIcon", "gifAndroid", "gifIos"}) {
				if (o.has(key)) {
					o.put(key, Store.url(o.getString(key)));
				}
			}
			gifts.put(o);
		}
		return new JSONObject().put("gifts", gifts).put("types", new JSONArray(store.giftTypes));
	}

	private static void send(StubServer.Call call) throws Exception {
		Store store = Store.get();
		Store.User user = store.userOf(call);
		if (user == null) {
			call.reply(ShowApi.fail("100001", "请先登录"));
			return;
		}
		JSONObject gift = store.gift(call.param("giftId"));
		if (gift == null) {
			call.reply(ShowApi.fail("100002", "礼物不存在"));
			return;
		}
		String receiverId = call.param("receiverId");
		JSONObject anchor = store.anchor(receiverId);
		String receiverName = anchor != null ? anchor.getString("nickName") : Sessions.username(receiverId);
		if (receiverName == null) {
			call.reply(ShowApi.fail("100003", "收礼人不存在"));
			return;
		}
		int count = ShowApi.count(call, "count");
		if (count <= 0) {
			call.reply(ShowApi.fail("100004", "礼物数量不正确"));
			return;
		}
		long coins = Long.parseLong(gift.getString("giftPrice")) * count;
		if (!user.pay(coins)) {
			call.reply(ShowApi.fail(CODE_NO_COINS, "您的余额不足"));
			return;
		}
		String roomId = call.param("roomId");
		relay(roomId, gift, user, receiverId, receiverName, count);
		call.reply(ShowApi.ok(null, user));
	}

	/** The GIFT message to the room and, for notice gifts, the gift track to every room. */
	private static void relay(String roomId, JSONObject gift, Store.User user, String receiverId, String receiverName,
			int count) throws JSONException {
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		JSONObject ct = new JSONObject().put("mGiftType", Integer.parseInt(gift.getString("giftType")))
				.put("mGiftIcon", Store.url(gift.getString("giftIcon"))).put("toUserName", receiverName)
				.put("toUserId", Long.parseLong(receiverId)).put("giftCount", count)
				.put("userId", Long.parseLong(user.uid)).put("giftName", gift.getString("giftName"))
				.put("userName", user.name).put("giftId", Long.parseLong(gift.getString("giftId")))
				.put("giftPrice", gift.getString("giftPrice")).put("mGifAndroid", Store.url(gift.optString("gifAndroid")))
				.put("mGifIos", Store.url(gift.optString("gifIos"))).put("userFanLevel", user.fanLevel);
		JSONObject message = new JSONObject().put("action", "3").put("msgtype", "1").put("timestamp", time)
				.put("masterId", user.uid).put("masterNick", user.name).put("toMasterId", receiverId)
				.put("toMasterNick", receiverName).put("ct", ChatTools.escape(ct.toString()))
				.put("userInfo", chatUser(roomId, user.uid, user.name, user.fanLevel))
				.put("toUserInfo", chatUser(roomId, receiverId, receiverName, 0));
		Chat.push(roomId, message);
		if ("2".equals(gift.getString("giftType"))) {
			JSONObject notice = new JSONObject().put("type", 1).put("roomId", roomId)
					.put("giftType", Integer.parseInt(gift.getString("giftType")))
					.put("giftIcon", Store.url(gift.getString("giftIcon"))).put("toUserName", receiverName)
					.put("toUserId", Long.parseLong(receiverId)).put("giftCount", count)
					.put("userId", Long.parseLong(user.uid)).put("giftName", gift.getString("giftName"))
					.put("userName", user.name).put("giftId", Long.parseLong(gift.getString("giftId")));
			JSONObject track = new JSONObject().put("action", "12").put("msgtype", "1").put("timestamp", time)
					.put("ct", ChatTools.escape(notice.toString()));
			for (JSONObject room : Store.get().rooms) {
				Chat.push(room.getString("roomId"), track);
			}
		}
	}

	/** A user as the chat's messages carry it: as the room's chat knows them, else from the gift. */
	private static JSONObject chatUser(String roomId, String id, String nick, int fanLevel) throws JSONException {
		JSONObject member = Chat.member(roomId, id);
		return member != null ? member : new JSONObject().put("masterId", id).put("masterNick", nick).put("masterNo", id).put("fanLevel", fanLevel);
	}
}
