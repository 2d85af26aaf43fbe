/*
 * Parses a level-change event from the escaped JSON under "ct" into level numbers, type, user id
 * and name, a sorNum string and an optional nested user. Instances carry the USER_UPGRADE tag, the
 * same one UserUpgradeMessage uses.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UnkownMessage extends RoomMessage {
	public int level;
	public int nextMasterLevel;
	public String userId;
	public String userName;
	public int type;
	public int oldLevel;
	public User userInfo;
	public String sorNum;

	public UnkownMessage() {
		mMsgType = MESSAGE_TYPE.USER_UPGRADE;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(super.toString());
		return stringBuilder.toString();
	}

	/**
	 * The argument must not be null. An instance is always returned, and on a missing "ct" or
	 * invalid JSON every field keeps its default. Unlike UserUpgradeMessage, the parsed userInfo
	 * is not copied into the inherited user field.
	 */
	public static UnkownMessage createFromJsonObject(JSONObject jsonObject) {
		UnkownMessage userUpgradeMessage = new UnkownMessage();
		try {
			String ctString = jsonObject.getString("ct");
			JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
			if (joCT != null) {
				userUpgradeMessage.level = joCT.optInt("level");
				userUpgradeMessage.nextMasterLevel = joCT.optInt("nextMasterLevel");
				userUpgradeMessage.userId = joCT.optString("userId");
				userUpgradeMessage.userName = joCT.optString("userName");
				userUpgradeMessage.type = joCT.optInt("type");
				userUpgradeMessage.oldLevel = joCT.optInt("oldLevel");
				userUpgradeMessage.sorNum = joCT.optString("sorNum");
				JSONObject userJsonObj = joCT.optJSONObject("userInfo");
				if (userJsonObj != null) {
					userUpgradeMessage.userInfo = User.createFromJsonObject(userJsonObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userUpgradeMessage;
	}
}
