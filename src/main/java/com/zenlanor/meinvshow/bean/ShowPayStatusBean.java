/*
 * Turns a payment status reply into a bean that holds only its status text; a null object gives
 * null, and a missing key gives an empty status.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONObject;

/**
 * The state of a recharge order (stofpay.action): status "PAYED" once it is paid.
 */
public class ShowPayStatusBean {
	private String status;

	public String getStatus() {
		return status;
	}

	public static ShowPayStatusBean createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ShowPayStatusBean bean = new ShowPayStatusBean();
		bean.status = jsonObject.optString("status");
		return bean;
	}
}
