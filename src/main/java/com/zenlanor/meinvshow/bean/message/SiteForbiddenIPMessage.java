/*
 * Parses a site-wide IP ban event. The escaped JSON under "ct" supplies the banned user's id, IP
 * address and nickname plus the current nickname, and toString prints the IP and user id after the
 * timestamp.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteForbiddenIPMessage extends RoomMessage {
	public long targetUserId;
	public String targetIp;
	public String currentNickname;
	public String targetNickname;

	public SiteForbiddenIPMessage() {
		mMsgType = MESSAGE_TYPE.SITE_FORBIDDEN_IP;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(timestamp).append(" SiteForbiddenIP: ").append(targetIp).append(",userid: ")
				.append(targetUserId);
		return stringBuilder.toString();
	}

	/**
	 * Returns null for a null argument, a missing "ct" or text that does not parse as JSON;
	 * otherwise an absent inner key gives 0 or an empty string.
	 */
	public static SiteForbiddenIPMessage createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		SiteForbiddenIPMessage siteForbiddenIPMessage = null;
		try {
			String ctString = jsonObject.getString("ct");
			JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
			siteForbiddenIPMessage = new SiteForbiddenIPMessage();
			siteForbiddenIPMessage.targetUserId = joCT.optLong("targetUserId");
			// The inner key is "ip", not "targetIp".
			siteForbiddenIPMessage.targetIp = joCT.optString("ip");
			siteForbiddenIPMessage.currentNickname = joCT.optString("currentNickname");
			siteForbiddenIPMessage.targetNickname = joCT.optString("targetNickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return siteForbiddenIPMessage;
	}
}
