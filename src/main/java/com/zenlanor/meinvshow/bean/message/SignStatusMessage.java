/*
 * Parses a user's sign-in status event, taking a user id string and a boolean status from the
 * escaped JSON under "ct".
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户签到状态
 */
public class SignStatusMessage extends RoomMessage {


	public static final String STATUS = "status";
	public static final String UID = "uid";
	public boolean status;
	public String uid;

	public SignStatusMessage() {
		mMsgType = MESSAGE_TYPE.SIGNSTATUS;
	}

	@Override
	public String toString() {
		return "";
	}

	/**
	 * Always returns an instance. uid stays null and status stays false when "ct" is empty or
	 * unparsable, and a missing "status" key inside valid JSON also reads as false.
	 */
	public static SignStatusMessage createFromJsonObject(JSONObject jsonObject) {
		SignStatusMessage msg = new SignStatusMessage();
		String ctString = jsonObject.optString("ct");
		if (!TextUtils.isEmpty(ctString)) {
			try {
				JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
				msg.uid = joCT.optString(UID);
				msg.status = joCT.optBoolean(STATUS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

}
