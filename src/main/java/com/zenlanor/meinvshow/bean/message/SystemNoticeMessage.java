/*
 * Parses a system announcement whose escaped JSON under "ct" carries a message text, a broad flag
 * and a links string. toString shows these after the timestamp and then appends the inherited
 * string form.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeMessage extends RoomMessage {
	public int broad;
	public String links;
	public String mes;

	public SystemNoticeMessage() {
		mMsgType = MESSAGE_TYPE.SYSTEM_NOTICE;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(timestamp).append(" 系统公告：").append(mes).append(" ").append("(broad=").append(broad)
				.append(",links=").append(links).append(") ").append(super.toString());
		return stringBuilder.toString();
	}

	/**
	 * Returns null for a null argument, an absent or empty "ct" and unparsable JSON, because the
	 * instance is created only after parsing succeeds.
	 */
	public static SystemNoticeMessage createFromJsonObject(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		SystemNoticeMessage systemNoticeMessage = null;
		// optString gives an empty string for a missing key, so the isEmpty check catches an
		// absent "ct" without an exception.
		String ctString = jsonObject.optString("ct");
		if (!TextUtils.isEmpty(ctString)) {
			try {
				String ct = ChatTools.unescape(ctString);
				JSONObject joCT = new JSONObject(ct);
				systemNoticeMessage = new SystemNoticeMessage();
				systemNoticeMessage.broad = joCT.optInt("broad");
				systemNoticeMessage.links = joCT.optString("links");
				systemNoticeMessage.mes = joCT.optString("mes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return systemNoticeMessage;
	}
}
