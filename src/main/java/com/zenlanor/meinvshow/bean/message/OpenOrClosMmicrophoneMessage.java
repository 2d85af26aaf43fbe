/*
 * Builds a microphone open/close notice from the escaped JSON in "ct", reading the mute flag and
 * the operating user and reusing that user as the message's base user.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenOrClosMmicrophoneMessage extends RoomMessage {
    public int isMute;
    public User opUser;

    public OpenOrClosMmicrophoneMessage() {
        mMsgType = MESSAGE_TYPE.OPEN_OR_CLOSE_MMICROPHONE;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static OpenOrClosMmicrophoneMessage createFromJsonObject(JSONObject jsonObject) {
        OpenOrClosMmicrophoneMessage message = new OpenOrClosMmicrophoneMessage();
        String ct;
        try {
            // getString throws when "ct" is absent; the catch below then returns the message with
            // isMute 0 and no users.
            ct = jsonObject.getString("ct");
            JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
            if (joCT != null) {
                //是否静音
                message.isMute = joCT.optInt("isMute");
                // 操作人
                JSONObject opUser = joCT.getJSONObject("opUser");
                // The operator also becomes the base user field. If "opUser" is missing,
                // getJSONObject has already thrown, so isMute is set but both user fields stay
                // null.
                message.opUser = User.createFromJsonObject(opUser);
                message.user = message.opUser;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
