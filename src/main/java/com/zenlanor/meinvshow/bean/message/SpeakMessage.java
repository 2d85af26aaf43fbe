/*
 * Represents a chat line in a room. The incoming "action" string selects one of four integer
 * kinds, and toString uses that kind to choose between public, directed, private and "弹幕" layouts.
 * Sender and recipient come from the top-level "userInfo" and "toUserInfo" objects.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakMessage extends RoomMessage {
	/**
	 * Internal kind codes stored in type, each matching one action string below: "0" maps to 10,
	 * "1" to 11, "2" to 12 and "3" to 13.
	 */
	public static final int TYPE_GLOBAL = 10;
	public static final int TYPE_PRIVATE_TO = 11;
	public static final int TYPE_PRIVATE_PRI = 12;
	public static final int TYPE_DANMU = 13;

	public static final String TYPE_SPEAK_TO_ALL_STRING = "0";
	public static final String TYPE_PRIVATE_TO_STRING = "1";
	public static final String TYPE_PRIVATE_PRI_STRING = "2";
	public static final String TYPE_DANMU_STRING = "3";

	public static final String USER_INFO = "userInfo";
	public static final String TO_USER_INFO = "toUserInfo";

	public int type;
	public User userInfo;
	public User toUserInfo;

	public SpeakMessage() {
		mMsgType = MESSAGE_TYPE.SPEAK;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder(timestamp);
		stringBuilder.append(" ");
		// An unmatched type, including the default 0 left by an unknown action, falls to the
		// default case, so nothing is appended after the space.
		switch (type) {
		case TYPE_GLOBAL:
			stringBuilder.append(masterNick).append("说: ").append(ct);
			break;
		case TYPE_PRIVATE_TO:
			stringBuilder.append(masterNick).append("对").append(toMasterNick).append("说: ").append(ct);
			break;
		case TYPE_PRIVATE_PRI:
			stringBuilder.append("[私]").append(masterNick).append("对").append(toMasterNick).append("说: ").append(ct);
			break;
		case TYPE_DANMU:
			stringBuilder.append("[弹幕]").append(masterNick).append("说: ").append(ct);
			break;
		default:
			break;
		}

		return stringBuilder.toString();
	}

	public static SpeakMessage createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		SpeakMessage speakMessage = null;
		try {
			// A missing "action" throws before the instance is created, so the method returns
			// null, while an unrecognised action still yields a message with type 0. For example,
			// action "2" gives type 12, which prints as "[私]sender对receiver说: text".
			String action = jsonObject.getString("action");
			speakMessage = new SpeakMessage();
			if (TYPE_SPEAK_TO_ALL_STRING.equals(action)) {
				speakMessage.type = TYPE_GLOBAL;
			} else if (TYPE_PRIVATE_TO_STRING.equals(action)) {
				speakMessage.type = TYPE_PRIVATE_TO;
			} else if (TYPE_PRIVATE_PRI_STRING.equals(action)) {
				speakMessage.type = TYPE_PRIVATE_PRI;
			} else if (TYPE_DANMU_STRING.equals(action)) {
				speakMessage.type = TYPE_DANMU;
			}
			JSONObject joUserInfo = jsonObject.optJSONObject(USER_INFO);
			if (joUserInfo != null) {
				speakMessage.userInfo = User.createFromJsonObject(joUserInfo);
				speakMessage.user = speakMessage.userInfo;
			}
			joUserInfo = jsonObject.optJSONObject(TO_USER_INFO);
			if (joUserInfo != null) {
				speakMessage.toUserInfo = User.createFromJsonObject(joUserInfo);
				speakMessage.toUser = speakMessage.toUserInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return speakMessage;
	}
}
