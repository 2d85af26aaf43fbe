/*
 * Holds one followed host parsed from JSON, with one factory for each of two response shapes. Both
 * factories return null when a required key is missing. Both derive isLive and the bracketed
 * number from other fields instead of copying them.
 */
package com.zenlanor.meinvshow.bean;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowMySubBean {
	public String nickName;
	public boolean isLive;
	public String liveRoomId;
	public String masterId;
	public String masterNo;
	/**
	 * Stays empty unless a non-empty masterNo is present, so it can be shown without a null check.
	 */
	public String masterNoWithBrackets = "";
	public int masterLevel;
	public String userImg;

	@Override
	public String toString() {
		return "ShowMySubBean{" + "nickName='" + nickName + '\'' + ", isLive=" + isLive + ", liveRoomId='" + liveRoomId + '\'' + ", masterId='" + masterId + '\'' + ", masterNo='" + masterNo + '\''
				+ ", masterNoWithBrackets='" + masterNoWithBrackets + '\'' + ", userImg='" + userImg + '\'' + '}';
	}

	/**
	 * The live flag needs both isLive true and a non-empty roomId, so a host marked live without a
	 * room counts as offline. The bracketed number is built only when masterNo is present; for
	 * example, 123 gives "(123)".
	 */
	public static ShowMySubBean createFromJson(JSONObject jsonObject) {
		ShowMySubBean showMySubBean = null;
		try {
			showMySubBean = new ShowMySubBean();
			showMySubBean.nickName = Html.fromHtml(jsonObject.getString("nickname")).toString();
			showMySubBean.liveRoomId = jsonObject.optString("roomId");
			showMySubBean.isLive = jsonObject.getBoolean("isLive") && !TextUtils.isEmpty(showMySubBean.liveRoomId);
			showMySubBean.masterId = jsonObject.getString("masterId");
			showMySubBean.masterNo = jsonObject.optString("masterNo");
			showMySubBean.masterLevel = jsonObject.getInt("masterLevel");
			if (!TextUtils.isEmpty(showMySubBean.masterNo)) {
				showMySubBean.masterNoWithBrackets = "(" + showMySubBean.masterNo + ")";
			}
			showMySubBean.userImg = jsonObject.getString("userImg");
		} catch (JSONException e) {
			e.printStackTrace();
			showMySubBean = null;
		}
		return showMySubBean;
	}

	/**
	 * isLive is true only for the string "1" after trimming, so " 1 " counts as live. masterNo is
	 * copied from the masterId key. The nickname is not HTML-decoded, and masterLevel stays 0.
	 */
	public static ShowMySubBean createGameLiveFromJson(JSONObject jsonObject) {
		ShowMySubBean showMySubBean = null;
		try {
			showMySubBean = new ShowMySubBean();
			showMySubBean.nickName = jsonObject.getString("nickname");
			showMySubBean.liveRoomId = jsonObject.optString("liveRoomId");
			showMySubBean.isLive = "1".equals(jsonObject.optString("isLive").trim()) && !TextUtils.isEmpty(showMySubBean.liveRoomId);
			showMySubBean.masterId = jsonObject.getString("masterId");
			showMySubBean.masterNo = jsonObject.optString("masterId");
			if (!TextUtils.isEmpty(showMySubBean.masterNo)) {
				showMySubBean.masterNoWithBrackets = "(" + showMySubBean.masterNo + ")";
			}
			showMySubBean.userImg = jsonObject.getString("userImg");
		} catch (JSONException e) {
			e.printStackTrace();
			showMySubBean = null;
		}
		return showMySubBean;
	}
}
