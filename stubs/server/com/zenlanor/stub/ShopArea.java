package com.zenlanor.stub;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The show API stand-in's shop and recharge paths (a small working replacement, not a copy of any
 * real server), answered from the Store:
 * - prop.action and buyprop.action: the props of data/show.json; a purchase takes the item's price
 *   in coins and grants the prop (a timed one for its deadLine in days, a counted one by its count);
 * - gdno.action and buyno.action: the numbers for sale, grouped by length; a bought number is sold
 *   and becomes the buyer's masterNo;
 * - crtpay.action and stofpay.action: recharge orders (1 yuan = 100 coins). The coins come only
 *   once the pay stand-in says the order is paid (Pay.isPaid), on the first status query after.
 * Too few coins answers CODE_NO_COINS.
 */
public final class ShopArea {
	static final String CODE_NO_COINS = "200000";
	static final String CODE_NOT_SIGNED_IN = "100001";
	static final String CODE_NO_SUCH_ITEM = "100002";
	static final String CODE_SOLD = "100003";
	static final String CODE_BAD_MONEY = "100004";
	static final String CODE_NO_SUCH_ORDER = "100005";
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** A recharge order of a user: the yuan it is for and the coins it brings once paid. */
	static final class Order {
		String uid;
		String money;
		long coins;
		boolean credited;
	}

	private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	private static final AtomicLong nextOrder = new AtomicLong(100001);
	/** Numbers sold: masterNo to the buyer's uid. */
	private static final Map<String, String> sold = new ConcurrentHashMap<String, String>();

	private ShopArea() {
	}

	static void register(StubServer s) {
		s.on(ShowApi.show("/m/prop.action"), call -> call.reply(ShowApi.ok(
				new JSONObject().put("STORE", new JSONArray(Store.get().props)))));
		s.on(ShowApi.show("/m/buyprop.action"), call -> call.reply(buyProp(Store.get().userOf(call),
				call.param("propId"), call.param("itemId"))));
		s.on(ShowApi.show("/m/gdno.action"), call -> call.reply(ShowApi.ok(numbers())));
		s.on(ShowApi.show("/m/buyno.action"), call -> call.reply(buyNumber(Store.get().userOf(call), call.param("no"))));
		s.on(ShowApi.show("/m/crtpay.action"), call -> call.reply(createOrder(Store.get().userOf(call), call.param("money"))));
		s.on(ShowApi.show("/m/stofpay.action"), call -> call.reply(orderStatus(Store.get().userOf(call), call.param("orderId"))));
	}

	private static String notSignedIn() throws JSONException {
		return ShowApi.fail(CODE_NOT_SIGNED_IN, "请先登录");
	}

	private static String buyProp(Store.User user, String propId, String itemId) throws JSONException {
		if (user == null) {
			return notSignedIn();
		}
		JSONObject item = null;
		for (JSONObject store : Store.get().props) {
			if (!store.getJSONObject("prop").getString("propId").equals(propId)) {
				continue;
			}
			JSONArray items = store.getJSONArray("propItem");
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getString("id").equals(itemId)) {
					item = items.getJSONObject(i);
				}
			}
		}
		if (item == null) {
			return ShowApi.fail(CODE_NO_SUCH_ITEM, "道具不存在");
		}
		synchronized (user) {
			if (!user.pay(Long.parseLong(item.getString("price")))) {
				return ShowApi.fail(CODE_NO_COINS, "余额不足");
			}
			long days = Long.parseLong(item.getString("deadLine"));
			if (days > 0) {
				Long until = user.propsUntil.get(propId);
				long from = until == null ? System.currentTimeMillis() : Math.max(until, System.currentTimeMillis());
				user.propsUntil.put(propId, from + days * DAY);
			} else {
				Integer count = user.propCounts.get(propId);
				user.propCounts.put(propId, (count == null ? 0 : count) + Integer.parseInt(item.getString("count")));
			}
		}
		return ShowApi.reply(ShowApi.CODE_OK, "购买成功", null, user);
	}

	/** The numbers grouped by their length, as one object of groups. */
	private static JSONArray numbers() throws JSONException {
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (JSONObject n : Store.get().numbers) {
			String no = n.getString("masterNo");
			String length = String.valueOf(no.length());
			if (!groups.containsKey(length)) {
				groups.put(length, new JSONArray());
			}
			groups.get(length).put(new JSONObject().put("saleId", n.getString("saleId")).put("masterNo", no)
					.put("itemName", no).put("price", n.getString("price")).put("presentMoney", n.getString("presentMoney"))
					.put("status", sold.containsKey(no) ? "SOLD" : "SALE"));
		}
		JSONObject all = new JSONObject();
		for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
			all.put(g.getKey(), g.getValue());
		}
		return new JSONArray().put(all);
	}

	private static String buyNumber(Store.User user, String no) throws JSONException {
		if (user == null) {
			return notSignedIn();
		}
		JSONObject number = null;
		for (JSONObject n : Store.get().numbers) {
			if (n.getString("masterNo").equals(no)) {
				number = n;
			}
		}
		if (number == null) {
			return ShowApi.fail(CODE_NO_SUCH_ITEM, "靓号不存在");
		}
		synchronized (sold) {
			if (sold.containsKey(no)) {
				return ShowApi.fail(CODE_SOLD, "该靓号已售出");
			}
			synchronized (user) {
				if (!user.pay(Long.parseLong(number.getString("price")))) {
					return ShowApi.fail(CODE_NO_COINS, "余额不足");
				}
				sold.put(no, user.uid);
				user.masterNo = no;
			}
		}
		return ShowApi.reply(ShowApi.CODE_OK, "购买成功", null, user);
	}

	/** A recharge order for money yuan (a positive amount, at most to the fen). */
	private static String createOrder(Store.User user, String money) throws JSONException {
		if (user == null) {
			return notSignedIn();
		}
		BigDecimal yuan;
		try {
			yuan = new BigDecimal(money.trim()).stripTrailingZeros();
		} catch (NumberFormatException e) {
			yuan = BigDecimal.ZERO;
		}
		if (yuan.signum() <= 0 || yuan.scale() > 2) {
			return ShowApi.fail(CODE_BAD_MONEY, "充值金额有误");
		}
		Order o = new Order();
		o.uid = user.uid;
		o.money = yuan.toPlainString();
		o.coins = yuan.movePointRight(2).longValueExact();
		String id = "SHOW" + nextOrder.getAndIncrement();
		orders.put(id, o);
		return ShowApi.ok(new JSONObject().put("bpOrderId", id).put("goodsName", "乐币").put("totalPriceStr", o.money)
				.put("content", "充值" + o.coins + "乐币"));
	}

	/** The state of the user's order; the first query after it is paid adds its coins. */
	private static String orderStatus(Store.User user, String orderId) throws JSONException {
		if (user == null) {
			return notSignedIn();
		}
		Order o = orders.get(orderId);
		if (o == null || !o.uid.equals(user.uid)) {
			return ShowApi.fail(CODE_NO_SUCH_ORDER, "订单不存在");
		}
		boolean paid = Pay.isPaid(orderId);
		synchronized (user) {
			if (paid && !o.credited) {
				o.credited = true;
				user.jinbi += o.coins;
			}
		}
		return ShowApi.ok(new JSONObject().put("status", paid ? "PAYED" : "UNPAYED"), user);
	}
}
