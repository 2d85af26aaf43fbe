/*
 * Reads a live-room public chat permission change from the escaped JSON in "ct", requiring both
 * the room ID and the setting to be present.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置直播间是否允许公聊
 */
public class PublicChatSetMessage extends RoomMessage {
    /**
     * 直播间ID
     */
    public long liveRoomId;
    /**
     * 是否允许公聊
     */
    public int chatSet;

    public PublicChatSetMessage() {
        mMsgType = MESSAGE_TYPE.PUBLIC_CHAT_SET;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(timestamp)).append(" ")
                .append("设置直播间是否允许公聊: ").append("chatSet=").append(chatSet).toString();
    }

    public static PublicChatSetMessage createFromJsonObject(JSONObject jsonObject) {
        // A null input returns null without any parsing.
        if (jsonObject == null) return null;

        PublicChatSetMessage message = null;

        String ct = jsonObject.optString("ct");
        try {
            JSONObject joCT = new JSONObject(ChatTools.unescape(ct));

            message = new PublicChatSetMessage();

            // getLong and getInt throw when their key is missing or not numeric, so the whole
            // message becomes null instead of carrying a default 0.
            message.liveRoomId = joCT.getLong("liveRoomId");
            message.chatSet = joCT.getInt("chatSet");
        } catch (JSONException e) {
            e.printStackTrace();
            message = null;
        }

        return message;
    }
}
