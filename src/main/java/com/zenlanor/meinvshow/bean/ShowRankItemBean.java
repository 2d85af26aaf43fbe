/*
 * Holds one rank entry with a name, a total and an icon. There is one factory per rank list, and
 * the two differ only in the key read for the total.
 */
package com.zenlanor.meinvshow.bean;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowRankItemBean {
	private String name;
	private int sum;
	private String image;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSum() {
		return sum;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * Requires fromNickname, which is HTML-decoded; if it is missing, the method returns null. The
	 * total is read from "sum" and defaults to 0, and the icon defaults to an empty string.
	 */
	public static ShowRankItemBean createNamingFromJson(JSONObject jsonObject) {
		ShowRankItemBean liveActionBean = null;
		try {
			liveActionBean = new ShowRankItemBean();
			liveActionBean.name = Html.fromHtml(jsonObject.getString("fromNickname")).toString();
			liveActionBean.sum = jsonObject.optInt("sum");
			liveActionBean.image = jsonObject.optString("icon");
		} catch (JSONException e) {
			e.printStackTrace();
			liveActionBean = null;
		}
		return liveActionBean;
	}
	/**
	 * Same as createNamingFromJson, except that the total is read from "amount".
	 */
	public static ShowRankItemBean createWeekFromJson(JSONObject jsonObject) {
		ShowRankItemBean liveActionBean = null;
		try {
			liveActionBean = new ShowRankItemBean();
			liveActionBean.name = Html.fromHtml(jsonObject.getString("fromNickname")).toString();
			liveActionBean.sum = jsonObject.optInt("amount");
			liveActionBean.image = jsonObject.optString("icon");
		} catch (JSONException e) {
			e.printStackTrace();
			liveActionBean = null;
		}
		return liveActionBean;
	}
}
