/*
 * Parses a notice of a user entering or leaving the room, building the User from the "ct" object.
 * Only msgtype "0" produces a message; any other msgtype returns null. action "0" marks an entry
 * and may carry an entry effect in a nested "extraInfo" JSON string. action "1" marks an exit.
 */
package com.zenlanor.meinvshow.bean.message;

import com.zenlanor.meinvshow.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterOrExitRoomMessage extends RoomMessage {

    public String enterEffectPath;// 进场装扮对应的相对路径
    public String enterEffect;// 进场装扮名称
    public String enterEffectTip;// 装扮对应提醒内容(把[cName]换成用户昵称显示)
    /**
     * 21 for an entry, 22 for an exit, and 0 when action is neither "0" nor "1".
     */
    public int type;

    public EnterOrExitRoomMessage() {
        mMsgType = MESSAGE_TYPE.ENTER_OR_EXIT;
    }

    @Override
    public String toString() {
        // Uses the inherited timestamp and masterNick. Any type other than 21, including 0, is
        // rendered with the leaving text.
        return timestamp + " " + masterNick + (type == 21 ? "进入直播间" : "退出房间");
    }

    public static EnterOrExitRoomMessage createFromJsonObject(JSONObject jsonObject) {
        String action = jsonObject.optString("action");
        String msgtype = jsonObject.optString("msgtype");
        EnterOrExitRoomMessage msg = null;
        if ("0".equals(msgtype)) {
            msg = new EnterOrExitRoomMessage();
            JSONObject object = jsonObject.optJSONObject("ct");
            msg.user = User.createFromJsonObject(object);
            if ("0".equals(action)) {
                msg.type = 21;
                // extraInfo is itself a JSON string nested inside ct, so it needs a second parse.
                // An empty value means no effect, and the three effect fields stay null.
                String extraInfoString = object.optString("extraInfo");
                if (!extraInfoString.equals("")) {
                    JSONObject extraInfo;
                    try {
                        extraInfo = new JSONObject(extraInfoString);
                        msg.enterEffectPath = extraInfo.optString("enterEffectMobilePathAndroid");
                        msg.enterEffect = extraInfo.optString("enterEffect");
                        // Each "[cName]" placeholder is replaced with the user's HTML-decoded
                        // nickname, so "[cName] arrived" with nick "Ann" becomes "Ann arrived". If
                        // extraInfo fails to parse, the effect fields stay null but the message is
                        // still returned with type 21.
                        msg.enterEffectTip = extraInfo.optString("enterEffectTip").replace("[cName]", msg.user.masterNick);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("1".equals(action)) {
                msg.type = 22;
            }
        }
        return msg;
    }

}
