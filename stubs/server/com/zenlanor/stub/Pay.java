package com.zenlanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the pay platform's cashier that PayFragment loads under SERVER + "/pay": the
 * anti-phishing key, the cashier page for a signed order of a signed-in payer, the page that
 * returns to the app with tradeStatus, and the order query. A billing stand-in: no money moves
 * and every order stays unpaid (tradeStatus=failure) unless a test's own call markPaid says so.
 */
public final class Pay {
	/** Merchants: bpId to signing key (the app's own copy is in ShowMainApplication). */
	private static final Map<String, String> MERCHANT_KEYS = Collections.singletonMap("2001", "9a8e7d6c5b4a3f21");

	static final class Order {
		String serial;
		String bpOrderId;
		String bpParams;
		String unid;
		String totalPrice;
		boolean paid;
	}

	private static final Set<String> antiPhishingKeys = ConcurrentHashMap.newKeySet();
	private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	private static final AtomicLong nextSerial = new AtomicLong(900001);

	private Pay() {
	}

	/** A test's own call: the app's order bpOrderId counts as paid from now on. */
	public static void markPaid(String bpOrderId) {
		Order o = byBpOrderId(bpOrderId);
		if (o == null) {
			o = new Order();
			o.serial = String.valueOf(nextSerial.getAndIncrement());
			o.bpOrderId = bpOrderId;
			orders.put(o.serial, o);
		}
		o.paid = true;
	}

	/** Whether the app's order bpOrderId has been paid. */
	public static boolean isPaid(String bpOrderId) {
		Order o = byBpOrderId(bpOrderId);
		return o != null && o.paid;
	}

	static void register(StubServer s) {
		s.on("/pay/timestamp", call -> {
			String key = Long.toHexString(System.nanoTime()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
			antiPhishingKeys.add(key);
			call.reply(200, "text/plain;charset=UTF-8", key.getBytes(StandardCharsets.UTF_8));
		});
		s.on("/pay/create", call -> {
			String key = MERCHANT_KEYS.get(call.param("bpId"));
			String error = null;
			if (key == null || !buildMysign(call.query, key).equals(call.param("sign"))) {
				error = "签名错误";
			} else if (!antiPhishingKeys.remove(call.param("antiPhishingKey"))) {
				error = "页面已过期，请重新打开";
			} else if (Sessions.uid(call.param("ppinf")) == null) {
				error = "请先登录";
			}
			if (error != null) {
				html(call, "<p>" + error + "</p>");
				return;
			}
			Order o = byBpOrderId(call.param("bpOrderId"));
			if (o == null) {
				o = new Order();
				o.serial = String.valueOf(nextSerial.getAndIncrement());
				o.bpOrderId = call.param("bpOrderId");
				orders.put(o.serial, o);
			}
			o.bpParams = call.param("bpParams");
			o.unid = call.param("unid");
			o.totalPrice = call.param("totalPriceStr");
			html(call, "<h3>订单 " + esc(o.bpOrderId) + "</h3><p>" + esc(call.param("goodsName")) + "："
					+ esc(o.totalPrice) + " 元</p><p>" + esc(call.param("content"))
					+ "</p><p>这是支付平台的替身，不能付款。</p><a href=\""
					+ StubServer.url("/pay/check?serial=" + o.serial) + "\">完成支付</a>");
		});
		s.on("/pay/check", call -> {
			Order o = orders.get(call.param("serial"));
			String back = StubServer.url("/pay/result?serial=" + call.param("serial") + "&tradeStatus="
					+ (o != null && o.paid ? "success" : "failure"));
			html(call, "<p>" + (o != null && o.paid ? "支付成功" : "未支付") + "</p><a href=\"" + back
					+ "\">返回</a><script>location.href='" + back + "';</script>");
		});
		s.on("/pay/result", call -> html(call, "<p>" + esc(call.param("tradeStatus")) + "</p>"));
		s.on("/pay/orders", call -> {
			JSONArray data = new JSONArray();
			for (String serial : call.param("orderSerialNOs").split(",")) {
				Order o = orders.get(serial);
				if (o != null) {
					data.put(new JSONObject().put("orderSerialNumber", o.serial).put("bpOrderId", o.bpOrderId)
							.put("bpParams", String.valueOf(o.bpParams)).put("payBank", "")
							.put("payDateFormat", "").put("payType", "").put("payUnid", String.valueOf(o.unid))
							.put("status", o.paid ? 1 : 0).put("totalPrice", Double.parseDouble(
									o.totalPrice == null ? "0" : o.totalPrice)));
				}
			}
			call.reply(new JSONObject().put("result", "success").put("data", data).toString());
		});
	}

	/** The SDK's pay signing: non-empty values but sign, sign_type and the payer's cookies, k=v&k=v in key order, the key, md5. */
	private static String buildMysign(Map<String, String> params, String key) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			String v = params.get(k);
			if (v.length() == 0 || k.equals("sign") || k.equals("sign_type") || k.equals("ppinf") || k.equals("pprdig")) {
				continue;
			}
			sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(v);
		}
		return Passport.md5(sb.append(key).toString());
	}

	private static Order byBpOrderId(String bpOrderId) {
		for (Order o : orders.values()) {
			if (o.bpOrderId.equals(bpOrderId)) {
				return o;
			}
		}
		return null;
	}

	private static void html(StubServer.Call call, String body) {
		call.reply(200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
