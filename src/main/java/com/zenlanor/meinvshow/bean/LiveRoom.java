/*
 * Live room description parsed from JSON. createFromJsonObject requires channelId, liveRoomId and
 * name and returns null when any of them is missing. The numeric settings fall back to 0. toString
 * dumps all fields for logging.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoom {

	public String channelId;
	public String liveRoomId;
	public String name;
	public int userCount;
	public int isLive;
	public int numLimit;
	public int chatSet;
	public int chatUrl;
	public int isDefEnter;
	public int roomType;
	public int charge;

	@Override
	public String toString() {
		return "LiveRoom{" +
				"channelId='" + channelId + '\'' +
				", liveRoomId='" + liveRoomId + '\'' +
				", name='" + name + '\'' +
				", userCount=" + userCount +
				", isLive=" + isLive +
				", numLimit=" + numLimit +
				", chatSet=" + chatSet +
				", chatUrl=" + chatUrl +
				", isDefEnter=" + isDefEnter +
				", roomType=" + roomType +
				", charge=" + charge +
				'}';
	}

	public static LiveRoom createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		LiveRoom liveRoom = null;

		try {
			liveRoom = new LiveRoom();
			// getString throws JSONException when a key is absent, so these three keys alone
			// decide whether a room is built at all.
			liveRoom.channelId = jsonObject.getString("channelId");
			liveRoom.liveRoomId = jsonObject.getString("liveRoomId");
			liveRoom.name = jsonObject.getString("name");
			// optInt yields 0 for a missing or non-numeric value, so a room without these keys
			// still parses.
			liveRoom.userCount = jsonObject.optInt("userCount");
			liveRoom.isLive = jsonObject.optInt("isLive");
			liveRoom.numLimit = jsonObject.optInt("numLimit");
			liveRoom.chatSet = jsonObject.optInt("chatSet");
			liveRoom.chatUrl = jsonObject.optInt("chatUrl");
			liveRoom.isDefEnter = jsonObject.optInt("isDefEnter");
			liveRoom.roomType = jsonObject.optInt("roomType");
			liveRoom.charge = jsonObject.optInt("charge");
		} catch (JSONException e) {
			e.printStackTrace();
			// Reset so callers get null rather than a room with only some identifiers set.
			liveRoom = null;
		}
		return liveRoom;
	}
}
