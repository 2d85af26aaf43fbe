/*
 * Reads a room data update whose "ct" field is the current online user count written as plain
 * text, not nested JSON.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.LiveRoom;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectionMessage extends RoomMessage {
    public int currentRoomUserCount;
    public ArrayList<LiveRoom> liveRoomArrayList;

    public CorrectionMessage() {
        mMsgType = MESSAGE_TYPE.CORRECTION;
    }

    @Override
    public String toString() {
        return "数据更新: 当前在线人数" + currentRoomUserCount;
    }

    /**
     * Null input, or a missing "ct", returns null. The count comes from Integer.parseInt, so "35"
     * gives 35. Non-numeric text raises NumberFormatException, which this catch does not handle,
     * so it reaches the caller.
     */
    public static CorrectionMessage createFromJsonObject(JSONObject jsonObject) {
        CorrectionMessage message = null;
        if (null == jsonObject) {
            message = null;
        } else {
            try {
                message = new CorrectionMessage();
                message.currentRoomUserCount = Integer.parseInt(jsonObject.getString("ct"));
            } catch (JSONException e) {
                e.printStackTrace();
                message = null;
            }
        }

        return message;
    }

}
