/*
 * Parses lucky-gift effect data, where "ct" unescapes to a JSON array instead of an object. Each
 * element becomes a LuckyGiftEffectBean in array order.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.LuckyGiftEffectBean;
import com.zenlanor.meinvshow.chat.ChatTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyGiftEffectMessage extends RoomMessage {
    /**
     * Null when ct is empty or fails to parse as an array; otherwise it holds one bean per array
     * element.
     */
    public List<LuckyGiftEffectBean> lists;
    
    public LuckyGiftEffectMessage() {
        mMsgType = MESSAGE_TYPE.LUCKY_GIFT_EFFECT;
    }

    @Override
    public String toString() {
    	String s="";
    	// Concatenates each bean's text with no separator between them.
    	for(LuckyGiftEffectBean bean:lists){
    		s+=bean.toString();
    	}
        return s;
    }

    public static LuckyGiftEffectMessage createFromJsonObject(JSONObject jsonObject) {
        LuckyGiftEffectMessage msg = new LuckyGiftEffectMessage();
        final String ct = jsonObject.optString("ct");
        if (!TextUtils.isEmpty(ct)) {
            try {
                final JSONArray joCT = new JSONArray(ChatTools.unescape(ct));
                msg.lists = new ArrayList<LuckyGiftEffectBean>();
                for (int i = 0; i < joCT.length(); i++) {
                	// optJSONObject returns null for an element that is not an object, and that
                	// null is passed to the bean factory unchanged.
                	LuckyGiftEffectBean bean = LuckyGiftEffectBean.createFromJsonObject(joCT.optJSONObject(i));
                	msg.lists.add(bean);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msg;
    }

}
