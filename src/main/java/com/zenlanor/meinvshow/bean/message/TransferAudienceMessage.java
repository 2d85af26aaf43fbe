/*
 * Parses a transfer-audience event carrying a target room id and a URL, both read from the escaped
 * JSON under "ct".
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferAudienceMessage extends RoomMessage {
	/**
	 * The room id is read from the inner key "mno".
	 */
	public static final String ROOM_ID = "mno";
	public static final String URL = "url";

	public String roomId;
	public String url;

	public TransferAudienceMessage() {
		mMsgType = MESSAGE_TYPE.TRANSFER_AUDIENCE;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(super.toString());
		return stringBuilder.toString();
	}

	/**
	 * The argument must not be null. An instance is always returned, with null fields if "ct" is
	 * missing or is not valid JSON.
	 */
	public static TransferAudienceMessage createFromJsonObject(JSONObject jsonObject) {
		TransferAudienceMessage transferAudienceMessage = new TransferAudienceMessage();
		try {
			String ctString = jsonObject.getString("ct");
			JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
			if (joCT != null) {
				transferAudienceMessage.roomId = joCT.optString(ROOM_ID);
				transferAudienceMessage.url = joCT.optString(URL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return transferAudienceMessage;
	}
}
