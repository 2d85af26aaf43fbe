/*
 * Parses a lucky-gift result. The escaped JSON in "ct" gives the gift name, price and icon, how
 * many gifts hit, how many were returned, the sender's nickname and id, and a "hitResult" array.
 * Each array entry becomes a LuckyGiftCount in array order.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.Html;
import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.LuckyGiftCount;
import com.zenlanor.meinvshow.chat.ChatTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyGiftChatMessage extends RoomMessage {

    public String giftName;
    public int hitGiftCount;
    public int totalReturnGiftCount;
    public int giftPrice;
    public String giftIcon;
    public String nickName;
    public String userId;

	public List<LuckyGiftCount> hitResult;
    
    public LuckyGiftChatMessage() {
        mMsgType = MESSAGE_TYPE.LUCKY_GIFT_CHAT;
    }

    @Override
    public String toString() {
        // The reward figure is giftPrice * totalReturnGiftCount in int arithmetic, so price 10 and
        // count 5 print 50. A product past Integer.MAX_VALUE wraps.
        return timestamp + " 恭喜" + "送出的" + giftName + "有" + hitGiftCount + "个中奖啦！共获得" + giftPrice * totalReturnGiftCount + "个乐币奖励！";
    }

    /**
     * With an empty ct, or one that fails to parse, every field stays null or 0 and hitResult is
     * null. The list is only created after ct parses successfully.
     */
    public static LuckyGiftChatMessage createFromJsonObject(JSONObject jsonObject) {
        LuckyGiftChatMessage msg = new LuckyGiftChatMessage();
        final String ct = jsonObject.optString("ct");
        if (!TextUtils.isEmpty(ct)) {
            try {
                final JSONObject joCT = new JSONObject(ChatTools.unescape(ct));
                
                msg.giftName = joCT.optString("giftName");
                msg.hitGiftCount = joCT.optInt("hitGiftCount");
                msg.totalReturnGiftCount = joCT.optInt("totalReturnGiftCount");
                msg.giftPrice = joCT.optInt("giftPrice");
                // The icon is read from the key "mGiftIcon", not "giftIcon".
                msg.giftIcon = joCT.optString("mGiftIcon");
                msg.nickName = Html.fromHtml(joCT.optString("nickName")).toString();
                msg.userId = joCT.optString("userId");
                
                // A missing "hitResult" makes optJSONArray return null, and the list
                // below is then left empty.
                final JSONArray hitResult = joCT.optJSONArray("hitResult");
                msg.hitResult = new ArrayList<LuckyGiftCount>();
                for (int i = 0; hitResult != null && i < hitResult.length(); i++) {
                	// optJSONObject gives null for an element that is not an object, and that null
                	// is passed to LuckyGiftCount.createFromJsonObject as is. One entry is added
                	// per array element.
                	final JSONObject object = hitResult.optJSONObject(i);
                    LuckyGiftCount hit = LuckyGiftCount.createFromJsonObject(object);
                    msg.hitResult.add(hit);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }

}
