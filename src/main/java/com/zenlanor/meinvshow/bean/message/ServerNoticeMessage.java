/*
 * Turns a server-wide gift notice into a ServerNoticeMessage. The outer JSON carries an escaped
 * JSON string under "ct", which ChatTools unescapes; the result is parsed again and copied field
 * by field into the public fields. toString renders the sender, gift and recipient data after the
 * timestamp with a "[全服公告]" tag.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerNoticeMessage extends RoomMessage {

	public String giftPath;
	public int giftStyle;
	public int giftGroup;
	public int giftType;
	public int allLiveRich;
	public String giftLocation;
	public String giftIcon;
	public String toUserName;
	public long toUserId;
	public int giftCount;
	public long userId;
	public String giftName;
	public String userName;
	public int giftId;

	public int showRich;
	public int showFlash;

	public String roomId;
	public int type;

	public ServerNoticeMessage() {
		// Every instance is tagged SERVER_NOTICE in the inherited mMsgType field.
		mMsgType = MESSAGE_TYPE.SERVER_NOTICE;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// The output starts with the timestamp and tag, followed by the brace-enclosed field list;
		// roomId and type are parsed but not printed.
		stringBuilder.append(timestamp + " [全服公告] ");
		stringBuilder.append("{");
		stringBuilder.append(", userName='").append(userName).append('\'');
		stringBuilder.append(", giftName='").append(giftName).append('\'');
		stringBuilder.append("giftPath='").append(giftPath).append('\'');
		stringBuilder.append(", giftStyle=").append(giftStyle);
		stringBuilder.append(", giftGroup=").append(giftGroup);
		stringBuilder.append(", giftType=").append(giftType);
		stringBuilder.append(", allLiveRich=").append(allLiveRich);
		stringBuilder.append(", giftLocation='").append(giftLocation).append('\'');
		stringBuilder.append(", giftIcon='").append(giftIcon).append('\'');
		stringBuilder.append(", toUserName='").append(toUserName).append('\'');
		stringBuilder.append(", toUserId=").append(toUserId);
		stringBuilder.append(", giftCount=").append(giftCount);
		stringBuilder.append(", userId=").append(userId);
		stringBuilder.append(", giftId=").append(giftId);
		stringBuilder.append(", showRich=").append(showRich);
		stringBuilder.append(", showFlash=").append(showFlash);
		stringBuilder.append('}');
		return stringBuilder.toString();
	}

	/**
	 * Returns null for a null argument. It also returns null when "ct" is missing or its unescaped
	 * text is not valid JSON, because the instance is created only after both steps succeed.
	 */
	public static ServerNoticeMessage createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ServerNoticeMessage serverNoticeMessage = null;
		try {
			// getString throws JSONException when "ct" is absent, which jumps to the catch while
			// the message is still null.
			String ctString = jsonObject.getString("ct");
			String ct = ChatTools.unescape(ctString);
			JSONObject joCT = new JSONObject(ct);
			serverNoticeMessage = new ServerNoticeMessage();
			// Each inner key is read with an opt method, so a missing key leaves 0, 0L or an empty
			// string instead of failing; for example, an inner object without giftCount yields
			// giftCount 0.
			serverNoticeMessage.giftPath = joCT.optString("giftPath");
			serverNoticeMessage.giftStyle = joCT.optInt("giftStyle");
			serverNoticeMessage.giftGroup = joCT.optInt("giftGroup");
			serverNoticeMessage.giftType = joCT.optInt("giftType");
			serverNoticeMessage.allLiveRich = joCT.optInt("allLiveRich");
			serverNoticeMessage.giftLocation = joCT.optString("giftLocation");
			serverNoticeMessage.giftIcon = joCT.optString("giftIcon");
			serverNoticeMessage.toUserName = joCT.optString("toUserName");
			serverNoticeMessage.toUserId = joCT.optLong("toUserId");
			serverNoticeMessage.giftCount = joCT.optInt("giftCount");
			serverNoticeMessage.userId = joCT.optLong("userId");
			serverNoticeMessage.giftName = joCT.optString("giftName");
			serverNoticeMessage.userName = joCT.optString("userName");
			serverNoticeMessage.giftId = joCT.optInt("giftId");
			serverNoticeMessage.showRich = joCT.optInt("showRich");
			serverNoticeMessage.showFlash = joCT.optInt("showFlash");
			serverNoticeMessage.roomId = joCT.optString("roomId");
			serverNoticeMessage.type = joCT.optInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverNoticeMessage;
	}
}
