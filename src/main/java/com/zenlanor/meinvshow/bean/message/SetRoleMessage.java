/*
 * Builds a SetRoleMessage from a room event whose "ct" field holds an escaped JSON string with a
 * role code, a type code and the operator and target users. The parsed users are also stored in
 * the inherited fields, with the operator as user and the target as toUser.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRoleMessage extends RoomMessage {
	public static final String ROLE = "role";
	public static final String TYPE = "type";
	public static final String OPERATOR_USER_INFO = "operatorUserInfo";
	public static final String TARGET_USER_INFO = "targetUserInfo";

	public int role;
	public int type;

	public User operatorUserInfo;
	public User targetUserInfo;

	public SetRoleMessage() {
		mMsgType = MESSAGE_TYPE.SET_ROLE;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(super.toString());
		return stringBuilder.toString();
	}

	/**
	 * The argument must not be null. An instance is always returned: if "ct" is missing or is not
	 * valid JSON, role and type stay 0 and both users stay null.
	 */
	public static SetRoleMessage createFromJsonObject(JSONObject jsonObject) {
		SetRoleMessage setRoleMessage = new SetRoleMessage();
		try {
			String ctString = jsonObject.getString("ct");
			JSONObject joCT = new JSONObject(ChatTools.unescape(ctString));
			if (joCT != null) {
				setRoleMessage.role = joCT.optInt(ROLE);
				setRoleMessage.type = joCT.optInt(TYPE);

				JSONObject joUserInfo = joCT.optJSONObject(OPERATOR_USER_INFO);
				if (joUserInfo != null) {
					setRoleMessage.operatorUserInfo = User.createFromJsonObject(joUserInfo);
					setRoleMessage.user = setRoleMessage.operatorUserInfo;
				}
				joUserInfo = joCT.optJSONObject(TARGET_USER_INFO);
				if (joUserInfo != null) {
					setRoleMessage.targetUserInfo = User.createFromJsonObject(joUserInfo);
					setRoleMessage.toUser = setRoleMessage.targetUserInfo;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return setRoleMessage;
	}
}
