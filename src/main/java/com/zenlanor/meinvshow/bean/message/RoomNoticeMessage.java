/*
 * Parses a room notice set by the host: text, link and the host's identity come from the escaped
 * JSON in "ct", and toString shows only the notice text.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播设置公告
 */
public class RoomNoticeMessage extends RoomMessage {
    /**
     * 公告文字
     */
    public String text;
    public String link;
    /**
     * masterId and masterNo hide the base fields with the same names; they hold the values from
     * ct, while fillBasicField writes the top-level values into the base copies.
     */
    public String masterId;
    public String nickName;
    public String masterNo;

    public RoomNoticeMessage() {
        mMsgType = MESSAGE_TYPE.ROOM_NOTICE;
    }

    @Override
    public String toString() {
        return text;
    }

    public static RoomNoticeMessage createFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        RoomNoticeMessage message = null;
        String ct = jsonObject.optString("ct");
        // An empty ct, or one that fails to parse, returns null; createMessage then replaces it
        // with a TYPE_UNDO message.
        if (!TextUtils.isEmpty(ct)) {
            try {
                JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
                message = new RoomNoticeMessage();
                message.text = joCT.optString("text");
                message.link =joCT.optString("link");
                message.masterId = joCT.optString("masterId");
                message.nickName = joCT.optString("nickName");
                message.masterNo = joCT.optString("masterNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return message;
    }
}
