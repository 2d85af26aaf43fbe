/*
 * Holds one live room for lists and is built by one of three factories, each for a different JSON
 * shape. Each factory returns null when any key it reads with a throwing getter is missing. The
 * shapes differ in the key for the cover, in how the live flag is encoded and in which fields are
 * required.
 */
package com.zenlanor.meinvshow.bean;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowRoomBean {
	public String roomId;
	public String roomName;
	public String nickName;
	public String masterNo;
	public int userCount;
	public String picUrl;
	public String anchorPersonIconUrl;// 主播头像
	public boolean isLiving;
	public String tagColor;
	public String tagName;

	@Override
	public String toString() {
		return "ShowRoomBean{" + "roomId='" + roomId + '\'' + ", roomName='" + roomName + '\'' + ", nickName='" + nickName + '\'' + ", masterNo='" + masterNo + '\'' + ", userCount=" + userCount
				+ ", picUrl='" + picUrl + '\'' + ", anchorPersonIconUrl='" + anchorPersonIconUrl + '\'' + ", isLiving=" + isLiving + '}';
	}

	/**
	 * Takes the cover from "cover" and the host icon from "icon". liveStatus is read as a boolean
	 * and counts as false when missing. The tag fields are optional here.
	 */
	public static ShowRoomBean createFromJson(JSONObject jsonObject) {
		ShowRoomBean liveActionBean = null;
		try {
			liveActionBean = new ShowRoomBean();
			liveActionBean.nickName = Html.fromHtml(jsonObject.getString("nickName")).toString();
			liveActionBean.masterNo = jsonObject.getString("masterNo");
			liveActionBean.roomId = jsonObject.getString("roomId");
			liveActionBean.anchorPersonIconUrl = jsonObject.getString("icon");
			liveActionBean.userCount = jsonObject.getInt("userCount");
			liveActionBean.picUrl = jsonObject.getString("cover");
			liveActionBean.isLiving = jsonObject.optBoolean("liveStatus");
			liveActionBean.tagColor = jsonObject.optString("tagColor");
			liveActionBean.tagName = jsonObject.optString("tagName");
		} catch (JSONException e) {
			e.printStackTrace();
			liveActionBean = null;
		}
		return liveActionBean;
	}

	/**
	 * Reads the cover from "picUrl" and treats liveStatus as a number that means live only when it
	 * equals 1; a missing value gives 0, which counts as not live. The tag fields are required
	 * here, and anchorPersonIconUrl is not set.
	 */
	public static ShowRoomBean createFromTagJson(JSONObject jsonObject) {
		ShowRoomBean liveActionBean = null;
		try {
			liveActionBean = new ShowRoomBean();
			liveActionBean.nickName = Html.fromHtml(jsonObject.getString("nickName")).toString();
			liveActionBean.masterNo = jsonObject.getString("masterNo");
			liveActionBean.roomId = jsonObject.getString("roomId");
			liveActionBean.userCount = jsonObject.getInt("userCount");
			liveActionBean.picUrl = jsonObject.getString("picUrl");
			liveActionBean.isLiving = jsonObject.optInt("liveStatus") == 1;
			liveActionBean.tagColor = jsonObject.getString("tagColor");
			liveActionBean.tagName = jsonObject.getString("tagName");
		} catch (JSONException e) {
			e.printStackTrace();
			liveActionBean = null;
		}
		return liveActionBean;
	}

	/**
	 * Leaves nickName undecoded and requires liveStatus as a number, where 1 means live. roomId is
	 * read optionally, so it may be an empty string, and the tag fields stay null.
	 */
	public static ShowRoomBean createFromGameLiveJson(JSONObject jsonObject) {
		ShowRoomBean showRoomBean = null;
		try {
			showRoomBean = new ShowRoomBean();
			showRoomBean.nickName = jsonObject.getString("nickName");
			showRoomBean.userCount = jsonObject.getInt("userCount");
			showRoomBean.masterNo = jsonObject.getString("masterNo");
			showRoomBean.picUrl = jsonObject.getString("picUrl");
			showRoomBean.isLiving = jsonObject.getInt("liveStatus") == 1;
			showRoomBean.roomId = jsonObject.optString("roomId");
		} catch (JSONException e) {
			e.printStackTrace();
			showRoomBean = null;
		}
		return showRoomBean;
	}
}
