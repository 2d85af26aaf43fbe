/*
 * Base type for every live-room message and the entry point for parsing them. createMessage reads
 * "msgtype" and then "action", picks the subclass parser for that pair, and falls back to a plain
 * RoomMessage tagged TYPE_UNDO when nothing matches or the parser returned null. It then runs
 * fillBasicField on the result, so each message, whatever its subclass, carries the common
 * envelope fields. Subclass constructors set mMsgType, which callers can use to tell the kinds
 * apart.
 */
package com.zenlanor.meinvshow.bean.message;

import android.text.Html;
import android.util.Log;

import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw message实体类
 */
public class RoomMessage {
    /**
     * Two groups of int constants are declared here, and they reuse several values (11, 12, 13, 21
     * and 22 appear in both), so a number alone does not show which group it belongs to.
     */
    public static final int type_unknow_message = 1;

    public static final int type_corrention_message = 12;

    public static final int type_enterorexitroom_message = 13;

    public static final int type_forceexit_message = 14;

    public static final int type_gift_message = 15;

    public static final int type_horn_message = 16;

    public static final int type_chatsetting_message = 17;

    public static final int type_rank_message = 18;

    public static final int type_rolesetting_message = 19;

    public static final int type_serverbroad_message = 20;

    public static final int type_silence_message = 21;

    public static final int type_siteforbiddenip_message = 22;

    public static final int type_speak_message = 23;

    public static final int type_userlist_message = 24;

    public static final int type_broad_message = 11;

    // 发送给所有人
    public static final int TYPE_MSG_ALL_PUBLIC = 10;
    public static final int TYPE_MSG_SPEAK_PUBLIC = 11;
    public static final int TYPE_MSG_ALL_PRIVATE = 12;
    public static final int TYPE_MSG_POP = 13;
    // 直播间进入和退出
    public static final int TYPE_MSG_ENTER_ROOM = 21;
    public static final int TYPE_MSG_EXIT_ROOM = 22;

    /***
     *  消息类型,帧格式
     */
    public String _method;

    /**
     * 消息业务类型
     */
    public String action;
    /**
     * 消息类型，与action配合可区分业务拓展
     */
    public String msgtype;
    /**
     * Raw, still-escaped payload text; subclass parsers unescape their own copy of it before
     * parsing it as JSON.
     */
    public String ct;
    public String timestamp;
    public String toMasterId;// : "目标用户id",
    /**
     * 目标用户昵称
     */
    public String toMasterNick;

    public String masterId;// : "当前用户id",
    /**
     * 当前用户昵称
     */
    public String masterNick;
    public String toMasterNo;// : "目标用户号码",
    public String masterNo;// : "当前用户号码",
    public String style;
    /**
     * Raw JSON text of the user objects as strings; subclasses that need parsed users read them
     * separately.
     */
    public String userInfo;
    public String toUserInfo;
    /**
     * 当前用户类型
     */
    public int userType;
    /**
     * 目标用户类型
     */
    public int toUserType;
    /**
     * 是否是第一次进入
     */
    public int isFirst;
    /**
     * toUser是否是第一次进入
     */
    public int toIsFirst;

    public String escapeFlag;
    //目标ID
    public String targetId;
    /**
     * 消息类型
     */
    public MESSAGE_TYPE mMsgType = MESSAGE_TYPE.TYPE_UNKONW;

    /**
     * 消息的信息对象
     */
    public User user;
    /**
     * Parsed users set only by subclass parsers; fillBasicField leaves both untouched, so they are
     * null on fallback TYPE_UNDO messages.
     */
    public User toUser;

    /**
     * targetId is not read from JSON anywhere here and changes only through this getter and setter
     * pair.
     */
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    //消息类型，用于区分消息
    public enum MESSAGE_TYPE {
        ENTER_OR_EXIT,
        GIFT,
        SERVER_NOTICE,
        SYSTEM_NOTICE,//系统公告
        ROLE_SET, PUBLIC_CHAT_SET, SITE_FORBIDDEN_IP, RNAK, HORN, SPEAK,
        FORCE_EXIT, SILENCE, USER_LIST, CORRECTION, BROADCAST, LIVE_FINISH, LIVE_START, ROOM_NOTICE, OPEN_OR_CLOSE_PUBLIC_CHAT, RELIEVE_SILENCE, SET_ROLE, USER_UPGRADE, OPEN_OR_CLOSE_MMICROPHONE, CHANGE_NAME, TRANSFER_AUDIENCE, STREAM_INTERRUPT, LUCKY_GIFT, LUCKY_GIFT_EFFECT, LUCKY_GIFT_CHAT,
        ADD_DEL_SUB,//增减订阅
        /**
         * TYPE_UNKONW is the field default before any constructor runs, while createMessage uses
         * TYPE_UNDO to mark messages it has no handler for.
         */
        TYPE_UNKONW, TYPE_UNDO,
        SIGNSTATUS, SIGNCOUNT, SIGNPRIZE
    }

    /**
     * Copies the common envelope keys onto this object. Every string uses optString, so a missing
     * key becomes "" and not null, and every int uses optInt, so a missing key becomes 0. Nothing
     * here throws JSONException.
     */
    protected void fillBasicField(JSONObject jsonObject) {
        _method = jsonObject.optString("_method");
        action = jsonObject.optString("action");
        ct = jsonObject.optString("ct");
        msgtype = jsonObject.optString("msgtype");
        timestamp = jsonObject.optString("timestamp");
        toMasterId = jsonObject.optString("toMasterId");
        toMasterNick = jsonObject.optString("toMasterNick");
        // toMasterNick is unescaped first and then stripped of HTML entities and tags, so a
        // nickname sent as escaped HTML ends up as plain display text.
        if (toMasterNick != null) {
            toMasterNick = ChatTools.unescape(toMasterNick);
            toMasterNick = Html.fromHtml(toMasterNick).toString();
        }
        masterId = jsonObject.optString("masterId");
        masterNick = jsonObject.optString("masterNick");
        // masterNick only goes through HTML decoding, with no unescape step.
        masterNick = Html.fromHtml(masterNick).toString();
        toMasterNo = jsonObject.optString("toMasterNo");
        masterNo = jsonObject.optString("masterNo");
        style = jsonObject.optString("style");

        userInfo = jsonObject.optString("userInfo");
        toUserInfo = jsonObject.optString("toUserInfo");

        userType = jsonObject.optInt("userType");
        toUserType = jsonObject.optInt("toUserType");
        isFirst = jsonObject.optInt("isFirst");
        toIsFirst = jsonObject.optInt("toIsFirst");
    }

    @Override
    public String toString() {
        // Shows the envelope fields only; subclass data and mMsgType are not included.
        return "Message{" +
                "_method='" + _method + '\'' +
                ", action='" + action + '\'' +
                ", msgtype='" + msgtype + '\'' +
                ", ct='" + ct + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", toMasterId='" + toMasterId + '\'' +
                ", toMasterNick='" + toMasterNick + '\'' +
                ", masterId='" + masterId + '\'' +
                ", masterNick='" + masterNick + '\'' +
                ", toMasterNo='" + toMasterNo + '\'' +
                ", masterNo='" + masterNo + '\'' +
                ", style='" + style + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", toUserInfo='" + toUserInfo + '\'' +
                ", userType=" + userType +
                ", toUserType=" + toUserType +
                ", isFirst=" + isFirst +
                ", toIsFirst=" + toIsFirst +
                '}';
    }

    /**
     * Returns the parsed message, or null only when "action" or "msgtype" is missing, because
     * getString then throws. For example, msgtype "1" with action "212" or "12" goes to
     * ServerNoticeMessage, while msgtype "4" with action "0" goes to ForceExitMessage.
     */
    public static RoomMessage createMessage(JSONObject jsonObject) {
        RoomMessage message = null;

        try {

            // Both codes are compared as strings, so numeric JSON values work only if getString
            // turns them into the same digits, for example 3 into "3".
            String action = jsonObject.getString("action") ;
            String msgtype = jsonObject.getString("msgtype");
            Log.i("msg", "action : " + action +"  msgtype : " + msgtype);
            // An action code has meaning only within its msgtype: "0" means entering the room
            // under msgtype "0", a force-exit under "4" and a user list under "6".
            if ("0".equals(msgtype)) {
                //直播间消息
                if ("0".equals(action)) {
                    //进入直播间
                    message = EnterOrExitRoomMessage.createFromJsonObject(jsonObject);

                } else if ("1".equals(action)) {
                    //退出直播间
                    message = EnterOrExitRoomMessage.createFromJsonObject(jsonObject);
                }
            } else if ("1".equals(msgtype)) {
                //功能类消息通知
                if ("3".equals(action)) {
                    //礼物消息
                    message = GiftMessage.createFromJsonObject(jsonObject);
                }else if ("212".equals(action) || "12".equals(action)) {
                    //系统广播
                    message = ServerNoticeMessage.createFromJsonObject(jsonObject);
                } else if ("24".equals(action)) {
                    //系统频道广播
                    message = SystemNoticeMessage.createFromJsonObject(jsonObject);
                } else if ("57".equals(action)) {
                    //设置或取消频道直播间角色权限
                    message = RoleSetMessage.createFromJsonObject(jsonObject);
                } else if ("60".equals(action)) {
                    //设置是否允许公聊
                    message = PublicChatSetMessage.createFromJsonObject(jsonObject);
                } else if ("63".equals(action)) {
                    //直播间用户访问地区不匹配
                    message = SiteForbiddenIPMessage.createFromJsonObject(jsonObject);
                } else if ("31".equals(action) || "313".equals(action)) {
                    //强制广播
                    message = BroadcastMessage.createFromJsonObject(jsonObject);
                } else if ("64".equals(action)) {
                    // Known codes with no dedicated class get a plain message tagged TYPE_UNDO,
                    // the same result as an unrecognised code.
                    message = new RoomMessage();
                    message.mMsgType = MESSAGE_TYPE.TYPE_UNDO;
                }else if("61".equals(action)){
                    //变更昵称
                    message = ChangeNameMessage.createFromJsonObject(jsonObject);
                }else if("18".equals(action)){
                    // 直播结束
                    message = LiveFinishMessage.createFromJsonObject(jsonObject);
                }else if("15".equals(action)){
                    // 直播开始
                    message = LiveStartMessage.createFromJsonObject(jsonObject);
                }else if("5".equals(action)){
                    // 主播设置公告
                    message = RoomNoticeMessage.createFromJsonObject(jsonObject);
                }else if("13".equals(action)){
                    // 设置角色
                    message = SetRoleMessage.createFromJsonObject(jsonObject);
                }else if("11".equals(action)){
                    // 开启或者关闭房间公聊
                    message = OpenOrClosePublicChatMessage.createFromJsonObject(jsonObject);
                }else if("19".equals(action)){
                    // 转移观众
                    message = TransferAudienceMessage.createFromJsonObject(jsonObject);
                }else if("20".equals(action)){
                    // 用户升级
                    message = UserUpgradeMessage.createFromJsonObject(jsonObject);
                }else if("30".equals(action)){
                    // 直播流异常或者恢复
                    message = StreamInterruptMessage.createFromJsonObject(jsonObject);
                }else if("25".equals(action)){
                    // 开启或者关闭麦克风
                    message = OpenOrClosMmicrophoneMessage.createFromJsonObject(jsonObject);
                }else if("70".equals(action)){
                    //luck礼物屏显
                    message = LuckyGiftEffectMessage.createFromJsonObject(jsonObject);
                }else if("69".equals(action)){
                    //luck礼物公聊
                    message = LuckyGiftChatMessage.createFromJsonObject(jsonObject);
                } else if ("444".equals(action)) {
                    message = new RoomMessage();
                    message.mMsgType = MESSAGE_TYPE.TYPE_UNDO;
                }else if ("333".equals(action)) {
                    message = new RoomMessage();
                    message.mMsgType = MESSAGE_TYPE.TYPE_UNDO;
                }else if("66".equals(action)){
                    //订阅人员增减
                    message = AddDelSubChatMessage.createFromJsonObject(jsonObject);
                }else if("62".equals(action)) {
                    message = new RoomMessage();
                    message.mMsgType = MESSAGE_TYPE.TYPE_UNDO;
                }else if("84".equals(action)){
                    //签到榜
                    message = SignCountMessage.createFromJsonObject(jsonObject);
                }else if("85".equals(action)){
                    //签到状态
                    message = SignStatusMessage.createFromJsonObject(jsonObject);
                }else if("86".equals(action)){
                    //签到成功
                    message = SignPrizeMessage.createFromJsonObject(jsonObject);
                }

            } else if ("2".equals(msgtype)) {
                //聊天消息
                if ("0".equals(action) || "1".equals(action) || "2".equals(action) || "3".equals(action)) {//公聊和悄悄话
                    // Actions "0" to "3" of chat messages, public and whispered, all share one
                    // parser.
                    message = SpeakMessage.createFromJsonObject(jsonObject);
                }
            } else if ("4".equals(msgtype)) {
                //禁言消息
                if ("0".equals(action)) {
                    //直播间强制退出
                    message = ForceExitMessage.createFromJsonObject(jsonObject);
                } else if ("1".equals(action)) {
                    //禁言用户
                    message = SilenceMessage.createFromJsonObject(jsonObject);
                } else if ("2".equals(action)) {
                    //解除禁言
                    message = RelieveSilenceMessage.createFromJsonObject(jsonObject);
                }
            } else if ("6".equals(msgtype)) {
                if ("0".equals(action)) {
                    //用户列表
                    message = UserListMessage.createFromJsonObject(jsonObject);
                }
            } else if ("11".equals(msgtype)) {
                // msgtype "11" maps action "0" to a correction message and action "1" to an
                // unhandled one.
                if ("0".equals(action)) {
                    message = CorrectionMessage.createFromJsonObject(jsonObject);
                } else if ("1".equals(action)) {
                    message = new RoomMessage();
                    message.mMsgType = MESSAGE_TYPE.TYPE_UNDO;
                }
            }
            //未识别的消息统一按不处理的类型返回
            if (message == null) {
                // Also catches subclass parsers that return null after a JSON error, so that error
                // becomes an ordinary TYPE_UNDO message.
                message = new RoomMessage();
                message.mMsgType = MESSAGE_TYPE.TYPE_UNDO;
            }
            // Runs after the subclass parser has finished, so the envelope fields are always
            // filled on top of whatever that parser set. Subclass fields that hide base fields
            // with the same name are not changed.
            message.fillBasicField(jsonObject);

        } catch (JSONException e) {
            // Only the missing "action" or "msgtype" case reaches this point, because subclass
            // parsers catch their own errors.
            String log = e.toString();
            Log.i("MessageEngine", log);
        }
        // Null here means the envelope itself could not be read.
        return message;
    }
}
