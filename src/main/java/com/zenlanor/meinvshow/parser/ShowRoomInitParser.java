/*
 * Builds a RoomBean from a room-initialisation response. The top-level "user" object becomes
 * showUserBean. The roomInfo, liveInfo, chatInfo and userInfo objects under "obj" each fill the
 * matching nested RoomBean part. Each part is set only when its JSON object exists, so an absent
 * section leaves its field unset. Nickname fields go through Html.fromHtml, so markup and entities
 * become plain text.
 */
package com.zenlanor.meinvshow.parser;

import android.text.Html;

import com.zenlanor.meinvshow.bean.RoomBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间初始化信息解析类
 */
public class ShowRoomInitParser {

    /**
     * Always returns a RoomBean, never null.
     */
    public static RoomBean parseToRoomBean(String content) {
        RoomBean roomBean = new RoomBean();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // getJSONObject throws when "obj" is missing, and this lookup comes before the user is
            // read. So a response without obj yields an empty bean, even if it has a user.
            JSONObject joObj = jsonObject.getJSONObject("obj");
            JSONObject minfo = jsonObject.optJSONObject("user");
            if (minfo != null) {
                ShowUserBean showUserBean = ShowUserBean.createFromJSON(minfo);
                roomBean.showUserBean = showUserBean;
            }

            // getJSONObject throws rather than returning null, so joObj is never null by this
            // point.
            if (joObj != null) {
                JSONObject roomInfoObj = joObj.optJSONObject("roomInfo");
                if (roomInfoObj != null) {
                    RoomBean.RoomInfo roomInfo = new RoomBean.RoomInfo();

                    roomInfo.icon = roomInfoObj.optString("icon");
                    roomInfo.nickName = Html.fromHtml(roomInfoObj.optString("nickName")).toString();
                    roomInfo.masterNo = roomInfoObj.optString("masterNo");
                    roomInfo.masterId = roomInfoObj.optString("masterId");
                    roomInfo.masterLevel = roomInfoObj.optString("masterLevel");
                    roomInfo.name = roomInfoObj.optString("name");
                    roomInfo.isShow = roomInfoObj.optString("isShow");
                    roomInfo.text = roomInfoObj.optString("text");
                    roomInfo.isSub = roomInfoObj.optString("isSub");
                    roomInfo.masterFanNum = roomInfoObj.optString("masterFanNum");
                    roomInfo.registCounts = roomInfoObj.optString("registCounts");
                    roomBean.roomInfo = roomInfo;
                }

                JSONObject liveInfoObj = joObj.optJSONObject("liveInfo");
                if (liveInfoObj != null) {

                    RoomBean.LiveInfo liveInfo = new RoomBean.LiveInfo();
                    liveInfo.limit = liveInfoObj.optString("limit");
                    liveInfo.giftShow = liveInfoObj.optString("giftShow");
                    liveInfo.publicChat = liveInfoObj.optString("publicChat");
                    liveInfo.token = liveInfoObj.optString("token");
                    liveInfo.roomType = liveInfoObj.optString("roomType");
                    liveInfo.roomLiveId = liveInfoObj.optString("roomLiveId");

                    // Only the entry keyed "1" of the order object is read, and any other keys are
                    // ignored.
                    JSONObject order        = liveInfoObj.optJSONObject("order");
                    if (order != null) {
                        JSONObject odObj = order.optJSONObject("1");
                        if (odObj != null) {
                            RoomBean.Order _order = new RoomBean.Order();
                            _order.liveStatus = odObj.optString("liveStatus");
                            _order.liveTime = odObj.optString("liveTime");
                            _order.masterLevel = odObj.optString("masterLevel");
                            _order.masterId = odObj.optString("masterId");
                            _order.liveId = odObj.optString("liveId");
                            _order.cdnType = odObj.optString("cdnType");
                            _order.hd = odObj.optString("hd");
                            // streamName is taken from the key "play".
                            _order.streamName = odObj.optString("play");
                            _order.ckey = odObj.optString("ckey");
                            _order.nickName = Html.fromHtml(odObj.optString("nickName")).toString();
                            _order.masterNo = odObj.optString("masterNo");
                            _order.cId = odObj.optString("cId");
                            // isMute is an int that defaults to 0 when absent or not numeric. The
                            // other order fields are strings that default to "".
                            _order.isMute = odObj.optInt("isMute");
                            _order.breaking = odObj.optString("breaking");
                            _order.isInRoom = odObj.optString("isInRoom");

                            liveInfo.order = _order;
                        }
                    }

                    // liveInfo is stored even when order or its "1" entry is missing, and then
                    // liveInfo.order stays unset.
                    roomBean.liveInfo = liveInfo;
                }

                JSONObject chatInfoObj = joObj.optJSONObject("chatInfo");
                if (chatInfoObj != null) {
                    RoomBean.ChatInfo chatInfo = new RoomBean.ChatInfo();
                    chatInfo.chatNodePort = chatInfoObj.optString("chatNodePort");
                    chatInfo.chatNodeIp = chatInfoObj.optString("chatNodeIp");
                    roomBean.chatInfo = chatInfo;
                }

                JSONObject userInfoObj = joObj.optJSONObject("userInfo");
                if (userInfoObj != null) {
                    RoomBean.UserInfo userInfo = new RoomBean.UserInfo();
                    userInfo.source = userInfoObj.optString("source");
                    userInfo.masterLevel = userInfoObj.optString("masterLevel");
                    userInfo.fanLevel = userInfoObj.optString("fanLevel");
                    userInfo.roomRole = userInfoObj.optString("roomRole");
                    userInfo.userId = userInfoObj.optString("userId");
                    userInfo.userType = userInfoObj.optString("userType");
                    // optBoolean gives false for an absent or non-boolean value.
                    userInfo.registStatus = userInfoObj.optBoolean("registStatus");
                    roomBean.userInfo = userInfo;
                }
            }
        } catch (JSONException e) {
            // Only the initial parse or the obj lookup can throw here, since every later read uses
            // opt methods. A caught exception therefore leaves the bean empty.
            e.printStackTrace();
        }

        return roomBean;
    }
}
