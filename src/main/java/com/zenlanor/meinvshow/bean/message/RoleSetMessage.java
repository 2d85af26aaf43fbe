/*
 * Parses a notice that a role in the channel's live room was set or removed. The two user objects
 * are read from the top level of the raw message, and the target, operator, role and type fields
 * come from the escaped JSON in "ct". Any ct failure is only logged, so the message is always
 * returned.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置或取消频道直播间角色权限
 */
public class RoleSetMessage extends RoomMessage {

    /**
     * 目标用户昵称
     */
    public String targetNick;
    /**
     * 目标用户ID
     */
    public long targetId;
    /**
     * 操作人昵称
     */
    public String operatorNick;
    /**
     * 操作人ID
     */
    public long operatorId;
    /**
     * 设置或取消的角色
     */
    public int role;
    /**
     * 类型
     */
    public int type;

    /**
     * Hides the base String field of the same name; the base one still receives the raw "userInfo"
     * text from fillBasicField.
     */
    public User userInfo;

    public User toUserInfo;

    public RoleSetMessage() {

        mMsgType = MESSAGE_TYPE.ROLE_SET;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(timestamp)).append(" ")
                .append(operatorNick).append("设置/取消").append(targetNick).append("频道直播间角色: ")
                .append("role=").append(role).append(",type=").append(type).toString();
    }

    public static RoleSetMessage createFromJsonObject(JSONObject jsonObject) {

        RoleSetMessage message = new RoleSetMessage();

        // optJSONObject returns null for an absent or non-object key, and that value is passed on
        // to User as it is.
        message.userInfo = User.createFromJsonObject(jsonObject.optJSONObject("userInfo"));
        message.toUserInfo = User.createFromJsonObject(jsonObject.optJSONObject("toUserInfo"));

        String ct = jsonObject.optString("ct");
        // With an empty ct, or a ct that fails to parse, the target and operator fields keep their
        // defaults: null nicknames and zero IDs, role and type.
        if (!TextUtils.isEmpty(ct)) {
            try {
                JSONObject joCT = new JSONObject(ChatTools.unescape(ct));

                message.targetNick = joCT.optString("targetNick");
                message.operatorNick = joCT.optString("operatorNick");
                message.operatorId = joCT.optLong("operatorId");
                message.role = joCT.optInt("role");
                message.targetId = joCT.optLong("targetId");
                message.type = joCT.optInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return message;
    }
}
