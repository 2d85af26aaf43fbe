/*
 * Parses a gift notice: sender and receiver come from the top-level "userInfo" and "toUserInfo"
 * objects, and the gift itself comes from the escaped JSON string in "ct".
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;
import android.util.Log;

import com.zenlanor.meinvshow.bean.Gift;
import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessage extends RoomMessage {

    public User userInfo;
    public User toUserInfo;
	public Gift gift;
    public GiftMessage() {
        mMsgType = MESSAGE_TYPE.GIFT;
    }

    @Override
    public String toString() {
        // Relies on Gift's own toString; when the gift could not be parsed, the string "null" is
        // appended.
        return timestamp + " " + gift;
    }

    public static GiftMessage createFromJsonObject(JSONObject jsonObject) {
    	GiftMessage msg = new GiftMessage();
        
        // An absent or non-object key makes User.createFromJsonObject return null, so either user
        // may be null. Both are mirrored into the inherited user and toUser fields.
        msg.userInfo = User.createFromJsonObject(jsonObject.optJSONObject("userInfo"));
        msg.toUserInfo = User.createFromJsonObject(jsonObject.optJSONObject("toUserInfo"));
        msg.user = msg.userInfo;
        msg.toUser = msg.toUserInfo;
        
        // An empty ct, or one that does not parse, leaves gift null while the two users are still
        // set. jsonObject itself must be non-null.
        String ct = jsonObject.optString("ct");
        if (!TextUtils.isEmpty(ct)) {
            try {
                final JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
                Log.i("msg", joCT.toString());
                msg.gift = Gift.createFromJsonObject(joCT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }
    
}
