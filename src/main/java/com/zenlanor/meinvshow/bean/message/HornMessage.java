/*
 * Parses a horn message whose "ct" field is an escaped JSON string holding the time, room and
 * channel ids, the sender's nick and id, and the text.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class HornMessage extends RoomMessage {
    public String time;
    public String liveRoomId;
    public String channelId;
    public String userNick;
    public String userId;
    public String msg;

    public HornMessage() {
        mMsgType = MESSAGE_TYPE.HORN;
    }

    @Override
    public String toString() {
        // Builds a display line such as "<timestamp> [小喇叭]Ann说: hi" from the inherited timestamp
        // and the parsed nick and text.
        return timestamp + " [小喇叭]" + userNick + "说: " + msg;
    }

    /**
     * All six keys are read with getString, and the catch resets message to null. A missing key
     * therefore discards the whole message instead of returning it partly filled. Null input also
     * gives null.
     */
    public static HornMessage createFromJsonObject(JSONObject jsonObject) {
        HornMessage message = null;
        if (null == jsonObject) {
            message = null;
        } else {
            try {
                final String ct = jsonObject.getString("ct");
                JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
                message = new HornMessage();
                message.time = joCT.getString("time");
                message.liveRoomId = joCT.getString("liveRoomId");
                message.channelId = joCT.getString("channelId");
                message.userNick = joCT.getString("userNick");
                message.userId = joCT.getString("userId");
                message.msg = joCT.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                message = null;
            }
        }

        return message;
    }

}
