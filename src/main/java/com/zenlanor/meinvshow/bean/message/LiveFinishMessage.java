/*
 * Parses a notice that a live show has ended. The notice comes from the escaped JSON in "ct",
 * which holds ids, nicknames, times, a code, an order and a room type, plus an optional nested
 * "userinfo" object.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.Html;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFinishMessage extends RoomMessage {

    public String userId;
    public String userNickName;

    public String userNo;
    public String masterId;
    public String masterNo;
    public String nickName;
    public String time;
    public String endTime;
    public String code;
    public String order;
    public String roomType;

    public LiveFinishMessage() {
        mMsgType = MESSAGE_TYPE.LIVE_FINISH;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Every ct key is read with optString, so absent keys become "". A JSONException can only come
     * from parsing ct itself; it is printed, and every field is then left null. jsonObject must be
     * non-null.
     */
    public static LiveFinishMessage createFromJsonObject(JSONObject jsonObject) {
        LiveFinishMessage msg = new LiveFinishMessage();
        try {
            String ct = jsonObject.optString("ct");
            JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
            msg.userId = joCT.optString("userId");
            msg.userNickName = joCT.optString("userNickName");
            msg.userNo = joCT.optString("userNo");
            msg.masterId = joCT.optString("masterId");
            msg.masterNo = joCT.optString("masterNo");
            // Only nickName is HTML-decoded; userNickName is stored exactly as received.
            msg.nickName = Html.fromHtml(joCT.optString("nickName")).toString();
            msg.time = joCT.optString("time");
            msg.endTime = joCT.optString("endTime");
            msg.code = joCT.optString("code");
            msg.order = joCT.optString("order");
            msg.roomType = joCT.optString("roomType");

            final JSONObject userInfoObj;
            // The key is lowercase "userinfo". The inherited user is assigned only when that
            // object is present; otherwise it keeps whatever value RoomMessage gives it.
            userInfoObj = joCT.optJSONObject("userinfo");
            if (null != userInfoObj) {
                msg.user = User.createFromJsonObject(userInfoObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }
}
