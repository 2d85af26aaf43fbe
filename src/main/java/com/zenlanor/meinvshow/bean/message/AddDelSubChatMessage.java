/*
 * Parses a room message whose "ct" field carries an escaped JSON string holding a master id and a
 * count.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDelSubChatMessage extends RoomMessage {

    public String masterId;
    public int count;

    public AddDelSubChatMessage() {
        mMsgType = MESSAGE_TYPE.ADD_DEL_SUB;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * jsonObject must be non-null. If "ct" is empty or absent, or its unescaped text is not valid
     * JSON, the message is still returned with masterId null and count 0, and the parse error is
     * only printed.
     */
    public static AddDelSubChatMessage createFromJsonObject(JSONObject jsonObject) {
        AddDelSubChatMessage msg = new AddDelSubChatMessage();
        String ct = jsonObject.optString("ct");
        if (!TextUtils.isEmpty(ct)) {
            try {
                final JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
                msg.masterId = joCT.optString("masterId");
                msg.count = joCT.optInt("count");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }

}
