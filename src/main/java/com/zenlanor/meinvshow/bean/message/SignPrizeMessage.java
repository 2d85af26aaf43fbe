/*
 * Parses a sign-in prize event, reading name, coin and rank from the escaped JSON string under
 * "ct".
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到奖励
 */
public class SignPrizeMessage extends RoomMessage {

	public static final String COIN = "coin";
	public static final String RANK = "rank";
	public static final String NAME = "name";
	public int coin;
	public int rank;
	public String name;

	public SignPrizeMessage() {
		mMsgType = MESSAGE_TYPE.SIGNPRIZE;
	}

	@Override
	public String toString() {
		return "";
	}

	/**
	 * Always returns an instance. Without a non-empty "ct", or with invalid JSON, name stays null
	 * and coin and rank stay 0; inside valid JSON a missing key gives "" or 0.
	 */
	public static SignPrizeMessage createFromJsonObject(JSONObject jsonObject) {
		SignPrizeMessage msg = new SignPrizeMessage();
		String ctString = jsonObject.optString("ct");
		if (!TextUtils.isEmpty(ctString)) {
			try {
				JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
				msg.name = joCT.optString(NAME);
				msg.coin = joCT.optInt(COIN);
				msg.rank = joCT.optInt(RANK);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
}
