/*
 * Parses a notice that one user removed another from the room. Each of the two user objects is
 * stored both in its own field and in the matching inherited user or toUser field.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.User;

import org.json.JSONObject;

public class ForceExitMessage extends RoomMessage {

    public User userInfo;
    public User toUserInfo;

    public ForceExitMessage() {
        mMsgType = MESSAGE_TYPE.FORCE_EXIT;
    }

    @Override
    public String toString() {
        // Reads the inherited masterNick and toMasterNick fields, which this factory does not fill
        // from userInfo or toUserInfo.
        return timestamp + " " + masterNick + " 将 " + toMasterNick + " 踢出";
    }

    /**
     * Null input gives null. optJSONObject returns null when a key is absent or not an object. In
     * that case that side is skipped and stays null, while the other side is still parsed.
     */
    public static ForceExitMessage createFromJsonObject(JSONObject jsonObject) {
        ForceExitMessage msg = null;
        
        if (null == jsonObject) {
            msg = null;
        } else {
            msg = new ForceExitMessage();
            JSONObject joUserInfo = null;
            
            joUserInfo = jsonObject.optJSONObject("userInfo");
            if (null != joUserInfo) {
                msg.userInfo = User.createFromJsonObject(joUserInfo);
                msg.user = msg.userInfo;
            }
            
            joUserInfo = jsonObject.optJSONObject("toUserInfo");
            if (null != joUserInfo) {
                msg.toUserInfo = User.createFromJsonObject(joUserInfo);
                msg.toUser = msg.toUserInfo;
            }
        }

        return msg;
    }

}
