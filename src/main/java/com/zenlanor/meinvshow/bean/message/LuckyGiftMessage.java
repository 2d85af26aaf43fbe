/*
 * Turns a room message whose "ct" field carries escaped JSON into a LuckyGiftMessage by unescaping
 * that text and handing the parsed object to LuckyGift for the gift details.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.LuckyGift;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lucky礼物消息
 */
public class LuckyGiftMessage extends RoomMessage {
    public LuckyGift luckyGift;

    public LuckyGiftMessage() {
        mMsgType = MESSAGE_TYPE.LUCKY_GIFT;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(timestamp)).append(" ")
                .append(luckyGift).toString();
    }

    public static LuckyGiftMessage createFromJsonObject(JSONObject jsonObject) {
        LuckyGiftMessage message = new LuckyGiftMessage();
        // optString yields an empty string when "ct" is absent, so the emptiness check below
        // covers both a missing and a blank payload.
        String ct = jsonObject.optString("ct");
        //ct不为空解析json
        if (!TextUtils.isEmpty(ct)) {
            try {
                JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
                message.luckyGift = LuckyGift.createFromJsonObject(joCT);
            } catch (JSONException e) {
                // A parse failure is only logged; the message is still returned, with luckyGift
                // left null, which toString then prints as "null".
                e.printStackTrace();
            }
        }
        return message;
    }
}
