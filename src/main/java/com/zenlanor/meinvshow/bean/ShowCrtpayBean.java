/*
 * Read-only holder of a created order. createFromJSON is the only way to fill it, and with no
 * setters the values cannot change afterwards. A null object gives null, and optString turns every
 * missing key into an empty string.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONObject;

/**
 * A recharge order as crtpay.action creates it (the reply's obj): the order id, the goods and
 * price texts, the content to pay and the url the payment is reported to.
 */
public class ShowCrtpayBean {
	private String bpOrderId;
	private String goodsName;
	private String totalPriceStr;
	private String content;
	private String notifyUrl;

	public String getBpOrderId() {
		return bpOrderId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getTotalPriceStr() {
		return totalPriceStr;
	}
	public String getContent() {
		return content;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}

	/**
	 * Callers must check for null, because no order object at all yields no bean rather than an
	 * empty one.
	 */
	public static ShowCrtpayBean createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ShowCrtpayBean bean = new ShowCrtpayBean();
		bean.bpOrderId = jsonObject.optString("bpOrderId");
		bean.goodsName = jsonObject.optString("goodsName");
		bean.totalPriceStr = jsonObject.optString("totalPriceStr");
		bean.content = jsonObject.optString("content");
		bean.notifyUrl = jsonObject.optString("notifyUrl");
		return bean;
	}
}
