/*
 * Parses a user level-up event from the escaped JSON under "ct": level numbers, type, user id and
 * name, a sorNum string and an optional nested user object. That nested user is also stored as the
 * inherited user.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpgradeMessage extends RoomMessage {
	public int level;
	public int nextMasterLevel;
	public String userId;
	public String userName;
	public int type;
	public int oldLevel;
	public User userInfo;
	public String sorNum;

	public UserUpgradeMessage() {
		mMsgType = MESSAGE_TYPE.USER_UPGRADE;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(super.toString());
		return stringBuilder.toString();
	}

	/**
	 * The argument must not be null. An instance is always returned; on a missing "ct" or invalid
	 * JSON every field keeps its default, and inside valid JSON an absent number reads as 0 and an
	 * absent string as "".
	 */
	public static UserUpgradeMessage createFromJsonObject(JSONObject jsonObject) {
		UserUpgradeMessage userUpgradeMessage = new UserUpgradeMessage();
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
					userUpgradeMessage.user = userUpgradeMessage.userInfo;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userUpgradeMessage;
	}
}
