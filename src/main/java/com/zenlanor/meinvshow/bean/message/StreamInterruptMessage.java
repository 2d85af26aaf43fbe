/*
 * Parses a stream interruption event, keeping the break time and host id as strings read from the
 * escaped JSON under "ct".
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInterruptMessage extends RoomMessage {
	public static final String BREAK_TIME = "breakTime";
	/**
	 * The inner key is spelled "masterID", with a capital ID.
	 */
	public static final String MASTER_ID = "masterID";

	public String breakTime;
	public String masterId;

	public StreamInterruptMessage() {
		mMsgType = MESSAGE_TYPE.STREAM_INTERRUPT;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(super.toString());
		return stringBuilder.toString();
	}

	/**
	 * The argument must not be null. An instance is always returned, and if "ct" is missing or is
	 * invalid JSON, both fields stay null.
	 */
	public static StreamInterruptMessage createFromJsonObject(JSONObject jsonObject) {
		StreamInterruptMessage streamInterruptMessage = new StreamInterruptMessage();
		try {
			String ctString = jsonObject.getString("ct");
			JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
			if (joCT != null) {
				streamInterruptMessage.breakTime = joCT.optString(BREAK_TIME);
				streamInterruptMessage.masterId = joCT.optString(MASTER_ID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return streamInterruptMessage;
	}
}
