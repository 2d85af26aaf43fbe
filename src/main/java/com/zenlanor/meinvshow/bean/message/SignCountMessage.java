/*
 * Parses a sign-in count event by unescaping the JSON in "ct" and keeping its "usercount" value as
 * a string.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到人数
 */
public class SignCountMessage extends RoomMessage {

	public static final String USERCOUNT = "usercount";
	public String usercount;

	public SignCountMessage() {
		mMsgType = MESSAGE_TYPE.SIGNCOUNT;
	}

	@Override
	public String toString() {
		// Returns an empty string, so none of the parsed data shows in text form.
		return "";
	}

	/**
	 * Always returns an instance. A missing or empty "ct" or invalid JSON leaves usercount null,
	 * while a missing key inside valid JSON gives an empty string.
	 */
	public static SignCountMessage createFromJsonObject(JSONObject jsonObject) {
		SignCountMessage msg = new SignCountMessage();
		String ctString = jsonObject.optString("ct");
		if (!TextUtils.isEmpty(ctString)) {
			try {
				JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
				msg.usercount = joCT.optString(USERCOUNT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
}
