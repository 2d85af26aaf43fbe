/*
 * Parses a notice that public chat in the room was switched on or off, taking the flag and the
 * user's nickname from the escaped JSON in "ct".
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启或者关闭公聊
 */
public class OpenOrClosePublicChatMessage extends RoomMessage {
    public String userName;
    /**
     * 是否开启公聊 1:开启
     */
    public int flag;

    public OpenOrClosePublicChatMessage() {
        mMsgType = MESSAGE_TYPE.OPEN_OR_CLOSE_PUBLIC_CHAT;
    }

    @Override
    public String toString() {
        // Only flag 1 reads as switched on; any other value, including the default 0 for a missing
        // key, prints the switched-off text.
        return new StringBuilder(String.valueOf(timestamp)).append(" ").append(userName)
                .append(flag == 1 ? "开启了房间公聊" : "关闭了房间公聊")
                .toString();
    }

    public static OpenOrClosePublicChatMessage createFromJsonObject(JSONObject jsonObject) {
        OpenOrClosePublicChatMessage message = new OpenOrClosePublicChatMessage();
        String ct = jsonObject.optString("ct");
        try {
            JSONObject jObject = new JSONObject(ChatTools.unescape(ct));
            if (jObject != null) {
                message.flag = jObject.optInt("flag");
                // 用户昵称,字符串
                message.userName = jObject.optString("userName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike parsers that keep a half-filled object, this one returns null when the
            // unescaped ct text is not valid JSON.
            message = null;
        }
        return message;
    }
}
