/*
 * Parses a notice that a live show has started. The escaped JSON in "ct" supplies ids, the
 * HTML-decoded nickname, stream parameters and two playback URLs (RTMP and M3U8), plus a nested
 * "userinfo" object.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.Html;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStartMessage extends RoomMessage {
    public String order;
    public String masterId;
    public String masterNo;
    public String liveId;
    public String nickName;
    public String way;
    public String cId;
    public String ckey;
    public String hd;
    public String time;
    public String cdnType;

    public String urlRTMP;
    public String urlM3U8;
    
    public User userInfo;

    public LiveStartMessage() {
        mMsgType = MESSAGE_TYPE.LIVE_START;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Keys are read with optString, so absent ones become "". A JSONException can only come from
     * parsing ct; it is printed, and the fields then stay null. jsonObject must be non-null.
     */
    public static LiveStartMessage createFromJsonObject(JSONObject jsonObject) {
        LiveStartMessage msg = new LiveStartMessage();
        try {
            String ct = jsonObject.optString("ct");
            JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
            msg.order = joCT.optString("order");
            msg.masterId = joCT.optString("masterId");
            msg.masterNo = joCT.optString("masterNo");
            msg.liveId = joCT.optString("liveId");
            msg.nickName = Html.fromHtml(joCT.optString("nickName")).toString();
            msg.way = joCT.optString("way");
            msg.cId = joCT.optString("cId");
            msg.ckey = joCT.optString("ckey");
            msg.hd = joCT.optString("hd");
            msg.time = joCT.optString("time");
            msg.cdnType = joCT.optString("cdnType");

            // Both URLs are stored exactly as received and are "" when absent.
            msg.urlRTMP = joCT.optString("urlRTMP");
            msg.urlM3U8 = joCT.optString("urlM3U8");
            
            final JSONObject userInfoObj;
            userInfoObj = joCT.optJSONObject("userinfo");
            // Assigned unconditionally: if "userinfo" is absent or not an object,
            // User.createFromJsonObject returns null, so both userInfo and the inherited user
            // become null.
            msg.userInfo = User.createFromJsonObject(userInfoObj);
            msg.user = msg.userInfo;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

}
