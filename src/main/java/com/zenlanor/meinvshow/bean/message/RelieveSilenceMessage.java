/*
 * Builds an unmute notice from the top-level "userInfo" and "toUserInfo" objects of the raw
 * message, copying each parsed user into the base user and toUser fields.
 */
package com.zenlanor.meinvshow.bean.message;

import android.util.Log;

import com.zenlanor.meinvshow.bean.User;

import org.json.JSONObject;

/**
 * 解除禁言实体类
 */
public class RelieveSilenceMessage extends RoomMessage {

    /**
     * These User fields hide the base class's String userInfo and toUserInfo, which fillBasicField
     * later fills with the raw text of the same keys.
     */
    public User userInfo;
    public User toUserInfo;

    public RelieveSilenceMessage() {
        mMsgType = MESSAGE_TYPE.RELIEVE_SILENCE;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(timestamp)).append(" ")
                .append(toMasterNick).append("被").append(masterNick).append("禁言")
                .toString();
    }

    public static RelieveSilenceMessage createFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        RelieveSilenceMessage message = null;

        Log.i("relieve_silence", jsonObject.toString());
        JSONObject joUserInfo = null;
        message = new RelieveSilenceMessage();
        // Each user is read straight from the message, not from "ct"; a key that is absent or not
        // an object leaves both the subclass field and the matching base field null.
        joUserInfo = jsonObject.optJSONObject("userInfo");
        if (joUserInfo != null) {
            message.userInfo = User.createFromJsonObject(joUserInfo);
            message.user = message.userInfo;
        }

        joUserInfo = jsonObject.optJSONObject("toUserInfo");
        if (joUserInfo != null) {
            message.toUserInfo = User.createFromJsonObject(joUserInfo);
            message.toUser = message.toUserInfo;
        }

        return message;
    }
}
