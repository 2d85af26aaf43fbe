/*
 * Represents a mute event in which one user silences another. Unlike the "ct"-based messages, both
 * users are read directly from the top-level object under "userInfo" and "toUserInfo" and are
 * copied into the inherited user and toUser fields.
 */
package com.zenlanor.meinvshow.bean.message;

import android.util.Log;

import com.zenlanor.meinvshow.bean.User;

import org.json.JSONObject;

public class SilenceMessage extends RoomMessage {
	public static final String USER_INFO = "userInfo";
	public static final String TO_USER_INFO = "toUserInfo";
	public User userInfo;
	public User toUserInfo;

	public SilenceMessage() {
		mMsgType = MESSAGE_TYPE.SILENCE;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// Renders as "<timestamp> <target>被<operator>禁言", taking the names from the inherited
		// toMasterNick and masterNick fields rather than from the parsed users.
		stringBuilder.append(timestamp).append(" ").append(toMasterNick).append("被").append(masterNick).append("禁言");
		return stringBuilder.toString();
	}

	/**
	 * Returns null only for a null argument; an absent user object just leaves its fields null.
	 */
	public static SilenceMessage createFromJsonObject(JSONObject jsonObject) {
		SilenceMessage silenceMessage = null;
		if (jsonObject == null) {
			return null;
		}
		Log.i("silence", jsonObject.toString());
		silenceMessage = new SilenceMessage();
		JSONObject joUserInfo = jsonObject.optJSONObject(USER_INFO);
		if (joUserInfo != null) {
			silenceMessage.userInfo = User.createFromJsonObject(joUserInfo);
			silenceMessage.user = silenceMessage.userInfo;
		}
		joUserInfo = jsonObject.optJSONObject(TO_USER_INFO);
		if (joUserInfo != null) {
			silenceMessage.toUserInfo = User.createFromJsonObject(joUserInfo);
			silenceMessage.toUser = silenceMessage.toUserInfo;
		}
		return silenceMessage;
	}
}
