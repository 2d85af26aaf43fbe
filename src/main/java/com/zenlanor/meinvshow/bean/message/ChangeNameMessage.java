/*
 * Parses a name-change notice by unescaping the JSON held in "ct" and reading the user id and new
 * name from it.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameMessage extends RoomMessage {
    public String userId;

    public String name;

    public ChangeNameMessage() {
        mMsgType = MESSAGE_TYPE.CHANGE_NAME;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * A missing "ct" makes getString throw; the exception is caught and printed, and both fields
     * are left null. Inside a valid ct, optString turns an absent userId or name into "".
     */
    public static ChangeNameMessage createFromJsonObject(JSONObject jsonObject) {
        ChangeNameMessage msg = new ChangeNameMessage();
        try {
            String ct = jsonObject.getString("ct");
            JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
            if (null != joCT) {
                msg.userId = joCT.optString("userId");
                msg.name = joCT.optString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

}
