/*
 * Parses a broadcast room message whose "ct" field is an escaped JSON string carrying eight text
 * fields: sender, room, source, text and link.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastMessage extends RoomMessage {

    public String time;
    public String userNo;
    public String userId;
    public String userName;
    public String roomId;
    public String from;
    public String msg;
    public String url;

    public BroadcastMessage() {
        mMsgType = MESSAGE_TYPE.BROADCAST;
    }

    /**
     * Every key is read with getString, so parsing stops at the first missing one. Fields read
     * before it keep their values and the later ones stay null. For example, without "roomId",
     * time, userNo, userId and userName are set, while roomId, from, msg and url are null. The
     * message is returned either way.
     */
    public static BroadcastMessage createFromJsonObject(JSONObject jsonObject) {
        BroadcastMessage msg = new BroadcastMessage();
        try {
            String ct = jsonObject.getString("ct");
            JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
            msg.time = joCT.getString("time");
            msg.userNo = joCT.getString("userNo");
            msg.userId = joCT.getString("userId");
            msg.userName = joCT.getString("userName");
            msg.roomId = joCT.getString("roomId");
            msg.from = joCT.getString("from");
            msg.msg = joCT.getString("msg");
            msg.url = joCT.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

}
