/*
 * Parses a ranking list: "ct" holds an escaped JSON array, and each element becomes a RankItem
 * added to the list in array order.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.RankItem;
import com.zenlanor.meinvshow.chat.ChatTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜数据
 */
public class RankMessage extends RoomMessage {
    public ArrayList<RankItem> rankItemArrayList;

    public RankMessage() {
        mMsgType = MESSAGE_TYPE.RNAK;
    }

    @Override
    public String toString() {
        return rankItemArrayList.toString();
    }

    public static RankMessage createFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        RankMessage message = null;

        try {
            message = new RankMessage();

            // getString throws when "ct" is absent, so a message with no payload yields null
            // rather than an empty list.
            String ct = jsonObject.getString("ct");
            if (ct != null) {
                JSONArray jsonArray = new JSONArray(ChatTools.unescape(ct));
                message.rankItemArrayList = new ArrayList<RankItem>();

                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws if any element is not an object; the catch then
                    // discards every item already added and returns null.
                    RankItem rankItem = RankItem.createFromJsonObject(jsonArray.getJSONObject(i));
                    message.rankItemArrayList.add(rankItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            message = null;
        }

        return message;
    }
}
