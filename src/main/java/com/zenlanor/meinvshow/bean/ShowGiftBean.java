/*
 * Holds one gift. createFromJSON fills every field from the server, the setters let the app
 * replace the name, icon, type and gif urls afterwards, and selected records the grid's choice. A
 * null object gives null, and each missing key becomes an empty string.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONObject;

/**
 * One gift of the gift list (gift.action). giftType tells the animation ("0" none), mgiftType is
 * the id of the GiftType tab it belongs to, giftRule ""/"0"/"1" marks the gifts the app shows,
 * gifAndroid is the url of its gif. selected is the state of the gift grid, not from the server.
 */
public class ShowGiftBean {
	private String giftId;
	private String giftName;
	/**
	 * Kept as the server's text; nothing here parses it as a number.
	 */
	private String giftPrice;
	private String giftIcon;
	private String giftType;
	private String mgiftType;
	private String giftRule;
	private String gifAndroid;
	private String gifIos;
	/**
	 * Always false after parsing, so a freshly parsed list starts with nothing selected.
	 */
	private boolean selected;

	public String getGiftId() {
		return giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getGiftPrice() {
		return giftPrice;
	}
	public String getGiftIcon() {
		return giftIcon;
	}
	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}
	public String getGiftType() {
		return giftType;
	}
	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}
	public String getMgiftType() {
		return mgiftType;
	}
	public String getGiftRule() {
		return giftRule;
	}
	public String getGifAndroid() {
		return gifAndroid;
	}
	public void setGifAndroid(String gifAndroid) {
		this.gifAndroid = gifAndroid;
	}
	public void setGifIos(String gifIos) {
		this.gifIos = gifIos;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public static ShowGiftBean createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ShowGiftBean bean = new ShowGiftBean();
		bean.giftId = jsonObject.optString("giftId");
		bean.giftName = jsonObject.optString("giftName");
		bean.giftPrice = jsonObject.optString("giftPrice");
		bean.giftIcon = jsonObject.optString("giftIcon");
		bean.giftType = jsonObject.optString("giftType");
		bean.mgiftType = jsonObject.optString("mgiftType");
		// A missing giftRule becomes "", which the class comment counts among the values of the
		// gifts that are shown.
		bean.giftRule = jsonObject.optString("giftRule");
		bean.gifAndroid = jsonObject.optString("gifAndroid");
		// Stored with the Android url, though only gifAndroid has a getter.
		bean.gifIos = jsonObject.optString("gifIos");
		return bean;
	}
}
