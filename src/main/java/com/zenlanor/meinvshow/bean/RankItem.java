/*
 * Parses one rank entry from JSON and formats it for the chat as name:amount; for example,
 * nickName "a" with amount 5 gives "a:5".
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a rank pushed in the room's chat: who and how much.
 */
public class RankItem {
	public String userId;
	public String nickName;
	public int amount;

	/**
	 * Throws when the entry has no nickName.
	 */
	public static RankItem createFromJsonObject(JSONObject jsonObject) throws JSONException {
		RankItem item = new RankItem();
		// userId and amount are optional: a missing key becomes "" or 0, while a missing nickName
		// throws from getString.
		item.userId = jsonObject.optString("userId");
		item.nickName = jsonObject.getString("nickName");
		item.amount = jsonObject.optInt("amount");
		return item;
	}

	@Override
	public String toString() {
		return nickName + ":" + amount;
	}
}
