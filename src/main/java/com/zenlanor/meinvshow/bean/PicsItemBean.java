/*
 * List item for a picture feed, holding an order stamp, a title, an image URL and an ad flag that
 * starts false.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONObject;

public class PicsItemBean {
	private String orderts;
	private String title;
	private String picUrl;
	/**
	 * Boxed Boolean set to false, so getIsAd returns false rather than null until setIsAd changes
	 * it.
	 */
	private Boolean isAd = false;
	public Boolean getIsAd() {
		return isAd;
	}
	public void setIsAd(Boolean isAd) {
		this.isAd = isAd;
	}
	public String getOrderts() {
		return orderts;
	}
	public void setOrderts(String orderts) {
		this.orderts = orderts;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
	/**
	 * jo must be non-null. Missing keys become empty strings, and isAd stays false, so parsed
	 * items are never marked as ads here.
	 */
	public static PicsItemBean createFromJson(JSONObject jo) {
		PicsItemBean pic = new PicsItemBean();
		pic.setOrderts(jo.optString("orderts"));
		pic.setTitle(jo.optString("title"));
		pic.setPicUrl(jo.optString("picUrl"));
		return pic;
	}
}
