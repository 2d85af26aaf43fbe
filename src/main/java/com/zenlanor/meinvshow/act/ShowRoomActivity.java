/*
 * Runs one live-show room screen: a video player with a cover overlay, a four-tab pager (public
 * chat, private chat, audience, ranking), chat and broadcast input bars, an emoticon panel and a
 * chat-target picker. onCreate builds the views, then initData reads the room id and
 * initShowRoomData asks the server for the room's init data. The response fills the anchor, user
 * and role fields and connects MessageEngine's socket. Socket messages arrive in mMessageCallback,
 * which sends each type to the chat views, the video view, popups or the gift track. Gift notices
 * wait in mGiftMsgQueue, and a worker thread hands them one at a time to a main-thread handler
 * that animates them. Connectivity, unsubscribe and phone-state receivers plus a login observer
 * reload the room or pause playback, and onDestroy undoes each registration made in onCreate and
 * initData.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.util.CheckNetWorkStatus;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.lib173.view.SlidingTab.SlidingTabLayout;
import com.zenlanor.lib173.view.media.core.BaseVideoView;
import com.zenlanor.lib173.view.media.core.GestureVideoView;
import com.zenlanor.lib173.view.media.show.ShowLiveMediaControllerAbs;
import com.zenlanor.lib173.view.media.show.ShowLiveVideoView;
import com.zenlanor.meinvshow.PushInit;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.adapter.RoomChatContactAdapter;
import com.zenlanor.meinvshow.adapter.RoomEmoViewPagerAdapter;
import com.zenlanor.meinvshow.adapter.RoomEmoteAdapter;
import com.zenlanor.meinvshow.adapter.RoomViewPagerAdapter;
import com.zenlanor.meinvshow.bean.ChatContact;
import com.zenlanor.meinvshow.bean.LuckyGiftEffectBean;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.RoomBean;
import com.zenlanor.meinvshow.bean.Sign;
import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.bean.message.AddDelSubChatMessage;
import com.zenlanor.meinvshow.bean.message.BroadcastMessage;
import com.zenlanor.meinvshow.bean.message.ChangeNameMessage;
import com.zenlanor.meinvshow.bean.message.CorrectionMessage;
import com.zenlanor.meinvshow.bean.message.EnterOrExitRoomMessage;
import com.zenlanor.meinvshow.bean.message.ForceExitMessage;
import com.zenlanor.meinvshow.bean.message.GiftMessage;
import com.zenlanor.meinvshow.bean.message.LiveStartMessage;
import com.zenlanor.meinvshow.bean.message.LuckyGiftChatMessage;
import com.zenlanor.meinvshow.bean.message.LuckyGiftEffectMessage;
import com.zenlanor.meinvshow.bean.message.OpenOrClosMmicrophoneMessage;
import com.zenlanor.meinvshow.bean.message.RelieveSilenceMessage;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.meinvshow.bean.message.RoomNoticeMessage;
import com.zenlanor.meinvshow.bean.message.ServerNoticeMessage;
import com.zenlanor.meinvshow.bean.message.SetRoleMessage;
import com.zenlanor.meinvshow.bean.message.SignCountMessage;
import com.zenlanor.meinvshow.bean.message.SignPrizeMessage;
import com.zenlanor.meinvshow.bean.message.SignStatusMessage;
import com.zenlanor.meinvshow.bean.message.SilenceMessage;
import com.zenlanor.meinvshow.bean.message.SiteForbiddenIPMessage;
import com.zenlanor.meinvshow.bean.message.SpeakMessage;
import com.zenlanor.meinvshow.bean.message.TransferAudienceMessage;
import com.zenlanor.meinvshow.bean.message.UserListMessage;
import com.zenlanor.meinvshow.bean.message.UserUpgradeMessage;
import com.zenlanor.meinvshow.chat.FaceText;
import com.zenlanor.meinvshow.chat.FaceTextUtils;
import com.zenlanor.meinvshow.chat.MessageEngine;
import com.zenlanor.meinvshow.chat.NativeSourceUtils;
import com.zenlanor.meinvshow.chat.ShowPublicTools;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.parser.ShowRoomInitParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.LoginObservable;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.PhoneUtils;
import com.zenlanor.meinvshow.util.SharedPreferenceManager;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.EmoticonsEditText;
import com.zenlanor.meinvshow.view.ResizeLayout;
import com.zenlanor.meinvshow.view.RoomAudienceView;
import com.zenlanor.meinvshow.view.RoomBaseView;
import com.zenlanor.meinvshow.view.RoomPrivateView;
import com.zenlanor.meinvshow.view.RoomPublicView;
import com.zenlanor.meinvshow.view.RoomRankView;
import com.zenlanor.meinvshow.view.ShowGifPopupWindow;
import com.zenlanor.meinvshow.view.ShowGiftPopupWindow;
import com.zenlanor.meinvshow.view.ShowRoomCoverView;
import com.zenlanor.platformsdk.utils.Utils;
import com.zenlanor.statistics.CYAgent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state for one room at a time; switching rooms reuses this instance and reloads through
 * initShowRoomData. It implements GetAudienceListListener so the audience tab can page through
 * viewers; requestAudienceList forwards those pages to the socket engine.
 */
public class ShowRoomActivity extends Activity implements RoomAudienceView.GetAudienceListListener {
  private static final String TAG = "ShowRoomActivity";
  public static final String ROOM_ID_KEY = "roomid";
  private static final int MSG_HIDE_BROADCAST_VIEW = 1;
  private static final int MSG_HIDE_SIGN_GIFT_VIEW = 10;
  /**
   * Public statics, so they outlive this instance. onDestroy resets them to 0 and the empty
   * string, so the next room starts with no gift page or gift chosen.
   */
  public static int mGiftSelectedPageNum = 0;
  public static String mSelectedGiftId = "";
  /**
   * The room currently loaded. initShowRoomData sends its request for this field, not for its
   * argument, so each path that changes room assigns it first: the transfer message, a gift-track
   * click, the confirmed skip dialog.
   */
  private String mRoomId = "";
  /**
   * Holds a broadcast's room id while the confirmation dialog is open; skipRoomDialog copies it
   * into mRoomId only when the user presses OK.
   */
  private String mSkipRoomId = "";
  /**
   * Unread private-message count shown on the private tab's badge. It grows only while another tab
   * is selected and drops to 0 when the private tab is opened.
   */
  private int mPrivateMsgNum = 0;
  /**
   * Index of the selected pager page, in the order of mChatAreaTitles: 0 public, 1 private, 2
   * audience, 3 ranking. It decides badge counting, whether the room notice may show and which
   * view scrolls.
   */
  private int mCurrentTabIndex = 0;
  /**
   * Whether the user follows the anchor. Room init sets it true only for the exact string "true",
   * and a successful subscribe call flips it; the ADD_DEL_SUB message redraws the button with it.
   */
  private boolean mIsSubjected = false;
  private boolean mIsSigned = false;
  /**
   * Anchor id taken from room init. CHANGE_NAME, ADD_DEL_SUB and the unsubscribe broadcast act
   * only when their id matches it, and checkCanKick never allows kicking it.
   */
  private String mMasterId = "";
  /**
   * Own user id from room init. Visitor ids start with "-"; checkMySelf compares message targets
   * against it, so it stays empty until the first init response arrives.
   */
  private String mMyUserId = "";
  /**
   * Counts connectivity broadcasts since registration; the receiver acts only from the second one
   * on.
   */
  private int mNetworkChangedCount = 0;
  private PhoneBroadcastReceiver mBroadcastReceiver;
  /**
   * Screen density read in onCreate; public and static, so it keeps the last value written.
   */
  public static float screenDentiy = 0;

  // BroadCast  BroadcastReceiver
  public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
  /**
   * Chat targets offered by the picker and copied for the gift window. initShowRoomData always
   * puts the "everyone" entry, with an empty masterId, first; senders of gifts and messages
   * addressed to this user and the live anchor are appended. Duplicate checks use contains, that
   * is ChatContact's equals.
   */
  private ArrayList<ChatContact> mContactList = new ArrayList<ChatContact>();
  /**
   * Room name set by initRoomDisplay and attached to the send-button analytics events.
   */
  public static String mRoomName = "";
  /**
   * Gates the log helper; other Log calls in this class write regardless.
   */
  private static boolean DEBUG = true;

  /**
   * SMALL_SCRENN is chosen in initView when the layout contains chat_chat_btn. In that mode the
   * input bar is hidden behind a chat button instead of being shown under the chat tabs.
   */
  enum SCREEN_TYPE {
    SMALL_SCRENN, NORMAL_SCREEN
  }

  private SCREEN_TYPE mScreenType = SCREEN_TYPE.NORMAL_SCREEN;
  /**
   * True between onResume and onPause. forceExitDialog shows nothing while it is false.
   */
  private boolean mIsActivtyActive = false;
  /**
   * False when room init reports the live order's isInRoom as "0"; the chat-target picker stays
   * closed then.
   */
  private boolean mIsInRoom = true;
  private EmoticonsEditText mChatInputEditText;
  private CheckBox mPrivateCheckBox;
  private LinearLayout mSendMsgLayout;
  private TextView mFaceExpBtn;
  /**
   * Current chat target. Null or an empty masterId means sending to everyone, which also forbids
   * ticking the private box.
   */
  private ChatContact mSpeakToChatContact;
  private LayoutInflater mInflater;
  private MessageEngine mMessageEngine;
  private InputMethodManager mInputMethodManager;
  private LoginObservable mLoginObservInstance;

  private ShowLiveVideoView mShowLiveVideoView;
  private ResizeLayout mResizeLayout;
  private ShowRoomCoverView mShowRoomCoverView;

  private Context mContext;
  private SlidingTabLayout mSlidingTabLayout;
  private ViewPager mViewPager;
  private RoomPublicView mShowChatPublicView;
  private RoomPrivateView mShowChatPrivateView;
  private RoomAudienceView mShowChatAudienceView;
  private RoomRankView mShowRankView;
  private String[] mChatAreaTitles;
  private List<RoomBaseView> mChatViewList;
  /**
   * Anchor as a chat contact, built from room init. Both gift buttons open the gift window only
   * when this is non-null, so nothing opens before the first init succeeds.
   */
  private ChatContact anchor;
  private String mAnchorNickName;
  private Button mMsgSendBtn;
  /**
   * Own user type, room role and the anchor's level, all kept as strings from room init.
   * checkCanKick parses them; mRoomRole is a comma-separated list of which only the first field
   * counts.
   */
  private String mUserType = "";
  private String mRoomRole = "";
  private String mMasterLevel = "";
  /**
   * Fan level of the logged-in user from room init; parsed by the private checkbox, where a
   * missing or non-numeric value counts as 0.
   */
  private String mLoginUserFanLevel;
  /**
   * Set when a phone-call broadcast stopped playback; onResume clears it and restarts the player.
   */
  private boolean isNeedStart = false;
  /**
   * Sign-in state, anchor fan count and sign-in count. They start from room init, are changed by
   * SIGNSTATUS, SIGNCOUNT and ADD_DEL_SUB messages, and are shown by upadateSubscribeBtnStatus.
   */
  private boolean mRegistStatus = false;
  private String mMasterFanNum;
  private String mRegistCounts;

  private TextView mPrivateTabNumTextView;
  private ViewPager mEmoPager;
  private LinearLayout mEmoLayout;
  private List<FaceText> emos;
  private RoomChatContactAdapter mChatContactAdapter;
  private TextView mClearChatRecordBtn;

  private TextView mChatListBtn;
  private LinearLayout mChatInputLayout;
  private LinearLayout mBroadInputLayout;
  private FrameLayout mChatAreaLayout;
  private TextView mGiftView;
  /**
   * Pending gift-track items. setGiftText adds on the main thread; GiftMsgThread polls while
   * holding this list's own lock.
   */
  private LinkedList<ShowLiveMediaControllerAbs.GiftObject> mGiftMsgQueue;

  private TextView mChatBroadBtn;
  private TextView mChatGiftBtn;
  private TextView mChatBtn;

  private TextView mBroadFaceExpBtn;
  private TextView mBroadMsgSendBtn;
  private EmoticonsEditText mBroadInputEditText;

  private Resources mResources;

  private LinearLayout mBroadcastTextviewLayout;
  private LinearLayout mRoomNoticeLayout;
  private TextView mBroadcastShowTextView;
  private TextView mBroadcastBackupTextView;
  private TextView mRoomNoticeTextView;
  private TextView mRoomNoticePrefixTextView;

  private ListView mChatContactListView;
  private PopupWindow mChatContactPopwindow;
  private ShowGiftPopupWindow showGiftPopupWindow;
  private View popContentView;

  /**
   * Bound to the thread that builds the activity, the main thread, so both cases touch views
   * directly. MSG_HIDE_SIGN_GIFT_VIEW carries the popup to dismiss in msg.obj.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_HIDE_BROADCAST_VIEW:
          mBroadcastTextviewLayout.setVisibility(View.GONE);
          break;
          case MSG_HIDE_SIGN_GIFT_VIEW:
              PopupWindow pop = (PopupWindow)msg.obj;
              pop.dismiss();
              break;
        default:
          break;
      }
    }
  };

  /**
   * On each connectivity change after the first, reloads the room if a network is up, or stops the
   * player with a "no live" tip if not.
   */
  private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
        mNetworkChangedCount++;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // 忽略注册时收到的第一次广播
        if (mNetworkChangedCount > 1) {
          if (info != null && info.isAvailable()) {
            // The warning setting defaults to true. A mobile network with the warning on gets the
            // non-WiFi toast; any other connected state, including mobile with the warning off,
            // gets the plain "connected" toast.
            boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_net_warning", true);

            if (info.getType() == ConnectivityManager.TYPE_MOBILE && isOpen) {
              L.d("Show Room activity started, warning on, show the toast: 您当前处于非WiFi网络环境");
              showToastMsg("您当前处于非WiFi网络环境");
            } else {
              showToastMsg("网络已连接");
            }

            // A full reload: contacts reset, chat views cleared and the socket reconnected with
            // fresh init data.
            initShowRoomData(mRoomId);
          }else{
            showToastMsg("哎呀，手机好像没有连上网~");
            mShowLiveVideoView.stopPlayerAndShowTip("本房间暂时没有直播");
          }
        }
      }
    }

  };
    //取消关注广播的接收器
    private BroadcastReceiver mCancelSubscribeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on its own action and only for the anchor of this room. It redraws the
            // button as not followed; mIsSubjected keeps its value.
            if(intent.getAction().equals("ACTION_SHOW_SUBSCRIBE")){
                String masterId = intent.getStringExtra("action_extra_key_master_id");
                if(!TextUtils.isEmpty(masterId)&&masterId.equals(mMasterId)){
                    upadateSubscribeBtnStatus(false);
                }
            }
        }
    };
  /**
   * Routes each socket message by mMsgType. Messages for this user (kick, IP ban, upgrade, lucky
   * gift) are told apart from others by comparing ids with mMyUserId.
   */
  private MessageEngine.MessageCallback mMessageCallback = new MessageEngine.MessageCallback() {
    @Override
    public void onReceiveMessage(RoomMessage msg) {

      switch (msg.mMsgType) {
        case ENTER_OR_EXIT:
          EnterOrExitRoomMessage enterOrExitRoomMessage = (EnterOrExitRoomMessage) msg;
          // Only enter/exit messages of type 21 are handled; all other types are dropped.
          if (enterOrExitRoomMessage.type == 21) {
            // The entry animation plays only when enterEffect is "1" and a non-empty effect path
            // is given.
            if ("1".equals(enterOrExitRoomMessage.enterEffect) && enterOrExitRoomMessage.enterEffectPath != null && !enterOrExitRoomMessage.enterEffectPath.equals("")) {
              ShowGifPopupWindow.showEnterRoomMessage(ShowRoomActivity.this, enterOrExitRoomMessage);
            }
            // Visitors' entries, where the id is empty or starts with "-", are not written to the
            // public chat.
            if (!checkVistor(enterOrExitRoomMessage.user.masterId)) {
              mShowChatPublicView.notifyCurrentView(msg);
            }                    }
          break;
        case GIFT:
          GiftMessage giftMsg = (GiftMessage) msg;
          // A gift whose receiver is this user adds the sender as a chat target, so the picker
          // offers a reply. The id is compared as text after String.valueOf.
          if (!TextUtils.isEmpty(String.valueOf(giftMsg.gift.toUserId)) && String.valueOf(giftMsg.gift.toUserId).equals(mMyUserId)) {
            ChatContact chatContact = new ChatContact();
            chatContact.masterId = String.valueOf(giftMsg.gift.userId);
            chatContact.nickName = giftMsg.gift.userName;
            // The contains check keeps repeat gifts from one sender from adding duplicate entries.
            if (!mContactList.contains(chatContact)) {
              mContactList.add(chatContact);
              mChatContactAdapter.notifyDataSetChanged();
            }
          }

          mShowChatPublicView.notifyCurrentView(giftMsg);
            ShowGifPopupWindow.showGift(ShowRoomActivity.this, giftMsg.gift);
          break;
        case SERVER_NOTICE:
          ServerNoticeMessage serverNoticeMsg = (ServerNoticeMessage) msg;
          // Type 1 notices are built as coloured text for the video view. With timestamp "10:01",
          // sender "A", receiver "B", count 3 and gift "G", the text is "10:01 A 送给 B 3个 G": white
          // 0–5, cyan 6–7, white 9–11, cyan 11–14, white 13–16 over the count and the unit, cyan
          // 16–17.
          if (serverNoticeMsg.type == 1) {
            SpannableStringBuilder giftTextBuilder = new SpannableStringBuilder();
            ForegroundColorSpan colorSpan0 = new ForegroundColorSpan(getResources().getColor(R.color.color_FFFFFF));
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_00C1D2));
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.color_FFFFFF));
            ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.color_00C1D2));
            ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(getResources().getColor(R.color.color_FFFFFF));
            ForegroundColorSpan colorSpan5 = new ForegroundColorSpan(getResources().getColor(R.color.color_00C1D2));

            giftTextBuilder.append(serverNoticeMsg.timestamp + " ");
            giftTextBuilder.setSpan(colorSpan0, 0, serverNoticeMsg.timestamp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            giftTextBuilder.append(serverNoticeMsg.userName);
            giftTextBuilder.setSpan(colorSpan1, giftTextBuilder.length() - serverNoticeMsg.userName.length(), giftTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            giftTextBuilder.append(" 送给 ");
            giftTextBuilder.setSpan(colorSpan2, giftTextBuilder.length() - 2, giftTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            giftTextBuilder.append(serverNoticeMsg.toUserName + " " + serverNoticeMsg.giftCount);
            giftTextBuilder.setSpan(colorSpan3, giftTextBuilder.length() - (serverNoticeMsg.toUserName + " " + serverNoticeMsg.giftCount).length(), giftTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            giftTextBuilder.append("个 ");
            giftTextBuilder.setSpan(colorSpan4, giftTextBuilder.length() - String.valueOf(serverNoticeMsg.giftCount).length() - 2, giftTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            giftTextBuilder.append(serverNoticeMsg.giftName);
            giftTextBuilder.setSpan(colorSpan5, giftTextBuilder.length() - serverNoticeMsg.giftName.length(), giftTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mShowLiveVideoView.setGiftText(giftTextBuilder, serverNoticeMsg);
            // The same notice also goes to this screen's own gift track, as a separate spannable,
            // with the message kept so a tap can switch rooms.
            setGiftText(ShowPublicTools.createGiftTrackSpannableString(mContext, serverNoticeMsg), serverNoticeMsg);
          }
          break;
        case SYSTEM_NOTICE:
          mShowChatPublicView.notifyCurrentView(msg);
          break;
        case BROADCAST:
          // The broadcast shows with its message as the view's tag, and hides 10 s after the last one.
          BroadcastMessage broadcastMsg = (BroadcastMessage) msg;
          mBroadcastShowTextView.setText(broadcastMsg.userName + "：" + broadcastMsg.msg);
          mBroadcastShowTextView.setTag(broadcastMsg);
          mBroadcastTextviewLayout.setVisibility(View.VISIBLE);
          mHandler.removeMessages(MSG_HIDE_BROADCAST_VIEW);
          mHandler.sendEmptyMessageDelayed(MSG_HIDE_BROADCAST_VIEW, 10000);
          break;
        case SITE_FORBIDDEN_IP:
          SiteForbiddenIPMessage siteForbiddenIpMsg = (SiteForbiddenIPMessage) msg;
          if (siteForbiddenIpMsg != null) {
            // An IP ban aimed at this user opens the exit dialog; a ban of anyone else is written
            // to the public chat.
            if (checkMySelf(String.valueOf(siteForbiddenIpMsg.targetUserId))) {
              forceExitDialog("您的ip已经被封");
            } else {
              mShowChatPublicView.notifyCurrentView(siteForbiddenIpMsg);
            }
          }
          break;
        case SPEAK:
          SpeakMessage speakMsg = (SpeakMessage) msg;
          // A message addressed to this user adds the sender as a chat target, as for gifts.
          if (speakMsg.toUserInfo != null && !TextUtils.isEmpty(speakMsg.toUserInfo.masterId) && speakMsg.toUserInfo.masterId.equals(mMyUserId)) {
            ChatContact chatContact = new ChatContact();

            chatContact.masterId = speakMsg.userInfo.masterId;
            chatContact.nickName = speakMsg.userInfo.masterNick;
            if (!mContactList.contains(chatContact)) {
              mContactList.add(chatContact);
              mChatContactAdapter.notifyDataSetChanged();
            }
          }
          // Type 12 messages go to the private tab and bump its badge; every other speak type goes
          // to the public chat.
          if (speakMsg.type == 12) {
            updatePrivateChatTabCorner();
            mShowChatPrivateView.notifyCurrentView(speakMsg);
          } else {
            mShowChatPublicView.notifyCurrentView(msg);
          }
          break;
        case FORCE_EXIT:
          ForceExitMessage forceExitMsg = (ForceExitMessage) msg;
          if (forceExitMsg.toUserInfo != null) {
            // Kicks without a target user are ignored; a kick of this user ends in the exit
            // dialog.
            if (checkMySelf(forceExitMsg.toUserInfo.masterId)) {
              forceExitDialog("您已经被踢出该房间");
            } else {
              mShowChatPublicView.notifyCurrentView(forceExitMsg);
            }
          }
          break;
        case SILENCE:
          SilenceMessage silenceMsg = (SilenceMessage) msg;
          mShowChatPublicView.notifyCurrentView(silenceMsg);
          break;
        case USER_LIST:
          UserListMessage userListMsg = (UserListMessage) msg;
          // The count is shown on the audience tab before the list itself is handed to the
          // audience view.
          updateAudienceCount(userListMsg.ucount);
          mShowChatAudienceView.notifyCurrentView(userListMsg);
          break;
        case CORRECTION:
          CorrectionMessage correctionMessage = (CorrectionMessage) msg;
          // Corrects the audience tab's number only; the list is left as it was.
          updateAudienceCount(correctionMessage.currentRoomUserCount);
          break;
        case LIVE_FINISH:
          mShowLiveVideoView.stopPlayerAndShowTip("本房间在暂时没有直播...");
          mShowChatPublicView.notifyCurrentView(msg);
          break;
        case LIVE_START:
          LiveStartMessage liveStartMsg = (LiveStartMessage) msg;
          // Switches the player to the new RTMP address and live id and starts it without
          // reloading the room.
          mShowLiveVideoView.setVideoUrl(liveStartMsg.urlRTMP);
          mShowLiveVideoView.setLiveId(liveStartMsg.liveId);
          mShowLiveVideoView.start();
          mShowChatPublicView.notifyCurrentView(msg);
          break;
        case ROOM_NOTICE:
          RoomNoticeMessage roomNoticeMsg = (RoomNoticeMessage) msg;
          mRoomNoticePrefixTextView.setVisibility(View.GONE);
          // A live notice replaces the room notice text; the prefix label, shown for the init
          // notice, is hidden.
          mRoomNoticeTextView.setText(roomNoticeMsg.toString());
          mRoomNoticeLayout.setVisibility(View.VISIBLE);
          break;
        case OPEN_OR_CLOSE_PUBLIC_CHAT:
          mShowChatPublicView.notifyCurrentView(msg);
          break;
        case RELIEVE_SILENCE:
          RelieveSilenceMessage relieveSilenceMsg = (RelieveSilenceMessage) msg;
          mShowChatPublicView.notifyCurrentView(relieveSilenceMsg);
          break;
        case SET_ROLE:
          SetRoleMessage setRoleMsg = (SetRoleMessage) msg;
          mShowChatPublicView.notifyCurrentView(setRoleMsg);
          break;
        case USER_UPGRADE:
          UserUpgradeMessage userUpgradeMsg = (UserUpgradeMessage) msg;
          // An upgrade of this user also shows in the private tab and bumps its badge; every
          // upgrade is written to the public chat.
          if (checkMySelf(userUpgradeMsg.userId)) {
            updatePrivateChatTabCorner();
            mShowChatPrivateView.notifyCurrentView(userUpgradeMsg);
          }
          mShowChatPublicView.notifyCurrentView(userUpgradeMsg);
          break;
        case OPEN_OR_CLOSE_MMICROPHONE:
          OpenOrClosMmicrophoneMessage openOrCloseMmicrophoneMsg = (OpenOrClosMmicrophoneMessage) msg;
          if (openOrCloseMmicrophoneMsg != null) {
            // isMute equal to 1 mutes the player; any other value turns sound on.
            mShowLiveVideoView.setEnableMute(openOrCloseMmicrophoneMsg.isMute == 1);
          }
          mShowChatPublicView.notifyCurrentView(msg);
          break;
        case CHANGE_NAME:
          ChangeNameMessage changeNameMsg = (ChangeNameMessage) msg;
          // Only the anchor's new name is shown on the video view; other users' renames are
          // ignored.
          if (mMasterId.equals(changeNameMsg.userId)) {
            mShowLiveVideoView.setNickName(changeNameMsg.name);
          }
          break;
        case TRANSFER_AUDIENCE:
          TransferAudienceMessage transferAudienceMsg = (TransferAudienceMessage) msg;
          // A room id that is non-empty and not "0" becomes mRoomId and reloads; otherwise the
          // user is told to re-enter.
          if (!TextUtils.isEmpty(transferAudienceMsg.roomId) && !"0".equals(transferAudienceMsg.roomId)) {
            mRoomId = transferAudienceMsg.roomId;
            initShowRoomData(mRoomId);
          } else {
            forceExitDialog("转移房间失败，请您重新进入");
          }
          break;
        case STREAM_INTERRUPT:
          mShowLiveVideoView.stopPlayerAndShowTip("艺人异常断开连接...");
          break;
        case LUCKY_GIFT_EFFECT:
          LuckyGiftEffectMessage luckyGiftEffectMsg = (LuckyGiftEffectMessage) msg;
          // Each bean shows the effect count times, and only for gift numbers 500 and 1000. A bean
          // with count 3 and giftNum 500 opens three popups; giftNum 10 opens none.
          for (LuckyGiftEffectBean bean : luckyGiftEffectMsg.lists) {
            for (int i = 0; i < bean.count; i++) {
              if (bean.giftNum == 500 || bean.giftNum == 1000) {
                ShowGifPopupWindow.showLuckyGiftEffect(ShowRoomActivity.this, bean);
              }
            }
          }
          break;
        case LUCKY_GIFT_CHAT:
          LuckyGiftChatMessage LuckyGiftChatMsg = (LuckyGiftChatMessage) msg;
          mShowChatPublicView.notifyCurrentView(LuckyGiftChatMsg);
          if (checkMySelf(LuckyGiftChatMsg.userId)) {
            mShowChatPrivateView.notifyCurrentView(LuckyGiftChatMsg);
            updatePrivateChatTabCorner();
          }
          break;
          case ADD_DEL_SUB:
              AddDelSubChatMessage addDelSubMsg = (AddDelSubChatMessage)msg;
              // Stores the anchor's new fan count and redraws the buttons with the current follow
              // state.
              if (addDelSubMsg.masterId.equals(mMasterId)) {
                  mMasterFanNum = String.valueOf(addDelSubMsg.count);
                  upadateSubscribeBtnStatus(mIsSubjected); //插入消息:修改舞台上的关注数量
              }
              break;
            case SIGNSTATUS:
                SignStatusMessage sign = (SignStatusMessage)msg;
                // Sign-in status and counts are kept in fields as well, so later
                // upadateSubscribeBtnStatus calls show the same values.
                mRegistStatus = sign.status;
                upadateSignStatusBtn(sign.status);
                break;
            case SIGNCOUNT:
                SignCountMessage signcount = (SignCountMessage)msg;
                mRegistCounts = signcount.usercount;
                upadateSignCountsBtn(signcount.usercount);
                break;
            case SIGNPRIZE:
                SignPrizeMessage signPrize = (SignPrizeMessage)msg;
                showSignPrizeDialog(signPrize);
                break;
        default:
          break;
      }
    }

      @Override
    public void onReceiveError(int msgType, String error) {
        log("onReceiveError  : " + msgType);
        switch (msgType) {
            case 106:
                forceExitDialog("被T出房间后，短时间内无法进入房间");
                break;
            case 107:
                forceExitDialog("房间已满");
                break;
            case 110:
                visitorDialog("对不起，游客发言间隔是30秒，登录后享受畅快聊天");
                break;
            case 112:
                visitorDialog("对不起，游客发言不能超过10个字，登录后享受畅快聊天");
                break;
            case 123:
                forceExitDialog("您的账号已经在另外一个地方登录同一直播间,您已被迫退出该房间");
                break;
            default:
                String errorMsg = getErrorMsgByMsgType(msgType, error);
                showToastMsg(errorMsg);
                break;
        }
    }
  };

  /**
   * Keeps the input bar, clear button, badge and scroll position in step with the selected tab.
   */
  private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

      mCurrentTabIndex = arg0;
      // The audience tab cannot be cleared and loads its first page of 20 each time it is
      // selected.
      if (mCurrentTabIndex == 2) {
        mClearChatRecordBtn.setEnabled(false);
        requestAudienceList(1, 20);
      } else {
        mClearChatRecordBtn.setEnabled(true);
      }
      // 滚动到最底部
      if (mCurrentTabIndex == 0) {
        mShowChatPublicView.scrollToBottom();
      } else if (mCurrentTabIndex == 1) {
        mShowChatPrivateView.scrollToBottom();
      }

      if (mCurrentTabIndex == 1) { // 当前tab是私聊
        mPrivateMsgNum = 0;
        mPrivateTabNumTextView.setVisibility(View.GONE);
      }

      if (mCurrentTabIndex == 3) { // 点击排行榜
        mShowRankView.onCheck();
      }

      // Public and private tabs show the input bar. In normal mode the chat area's bottom margin
      // is the larger dimension while the broadcast bar is open and the smaller one otherwise;
      // small screens show the chat button instead.
      switch (arg0) {
        case 0:
        case 1:
          if (mScreenType == SCREEN_TYPE.SMALL_SCRENN)
            mChatBtn.setVisibility(View.VISIBLE);
          else {
            mSendMsgLayout.setVisibility(View.VISIBLE); // 公聊或私聊页面才显示输入栏

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatAreaLayout.getLayoutParams();
            if (mBroadInputLayout.getVisibility() == View.GONE) {
              layoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_min_marginbottom);
            } else {
              layoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_max_marginbottom);
            }
            mChatAreaLayout.setLayoutParams(layoutParams);
          }
          mChatGiftBtn.setVisibility(View.VISIBLE);
          break;
        case 2:
        case 3:
          // Audience and ranking tabs hide the input bar and the gift button, and in normal mode
          // give the chat area no bottom margin.
          if (mScreenType == SCREEN_TYPE.SMALL_SCRENN)
            mChatBtn.setVisibility(View.GONE);
          else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChatAreaLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mChatAreaLayout.setLayoutParams(layoutParams);
          }
          mSendMsgLayout.setVisibility(View.GONE);
          mChatGiftBtn.setVisibility(View.GONE);
          break;
        default:
          break;
      }
    }
  };

  /**
   * Shows the kick/public/private popup for the message's sender when isMaster is true, or for its
   * receiver otherwise. Any popup already open is dismissed first, so only one is on screen, and a
   * new 400 by 200 pixel window is built each time.
   */
  private void initUserClickPopupWindow(RoomMessage msg, boolean isMaster) {
    popContentView = mInflater.inflate(R.layout.mshow_room_chat_list_click_item, null);
    if (mPop != null) {
      mPop.dismiss();
      mPop = null;
    }
    if (mPop == null) {
      mPop = new PopupWindow(popContentView, 400, 200);
      mPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_171B28));
      mPop.setTouchable(true);
      mPop.setOutsideTouchable(true);
      TextView kick = (TextView) popContentView.findViewById(R.id.chat_room_list_click_cmd_kick);
      TextView pubChat = (TextView) popContentView.findViewById(R.id.chat_room_list_click_cmd_public);
      TextView priChat = (TextView) popContentView.findViewById(R.id.chat_room_list_click_cmd_private);
      // The id and nickname are captured once here, so the three buttons act on the user who was
      // tapped even if another message arrives.
      final String targetId = isMaster ? msg.masterId : msg.toMasterId;
      final String targetNick = isMaster ? msg.masterNick : msg.toMasterNick;

      // Kick is offered only when checkCanKick allows it; the kick itself runs only after the user
      // confirms the dialog.
      boolean canKick = checkCanKick(msg, isMaster);
      if (canKick) {
        kick.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            mPop.dismiss();

            Dialog dialog = DialogUtil.createCommonDialog(ShowRoomActivity.this, new DialogUtil.CustomDialogCallBack() {

              @Override
              public void OkClick() {
                kickUser(mRoomId, targetId);
              }

              @Override
              public void CancelClick() {
              }
            }, "", "确定踢出该用户么?", "确定", "取消");
            dialog.show();

          }
        });
      } else {
        // Without kick rights the button stays visible, greyed and without a click listener.
        kick.setClickable(false);
        kick.setTextColor(Color.GRAY);
      }

      pubChat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {


          // Duration 0 is Toast.LENGTH_SHORT.
          Toast.makeText(mContext, "切换到公聊,聊天对象改变", 0).show();
          turnToChatTab(targetId, targetNick, false);
          mPop.dismiss();
        }
      });

      priChat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          turnToChatTab(targetId, targetNick, true);
          mPop.dismiss();
        }
      });

      mPop.showAtLocation(mResizeLayout, Gravity.CENTER, 0, 0);
    }
  }

  /**
   * Makes the target the selected chat contact and opens the chat input with the keyboard.
   * Removing before adding moves an existing entry to the end instead of adding a duplicate.
   * Setting the private box runs its listener, which can uncheck it again with a toast when the
   * fan level is too low.
   */
  private void turnToChatTab(final String targetId, final String targetNick, boolean isWhisper) {

    ChatContact target = new ChatContact();
    target.masterId = targetId;
    target.nickName = targetNick;
    target.isSelected = true;
    mContactList.remove(target);
    mContactList.add(target);
    mSpeakToChatContact = target;

    mChatListBtn.setText(targetNick);
    mChatContactAdapter.notifyDataSetChanged();
    //恢复点击
    mChatListBtn.setClickable(true);
    //弹出聊天输入框和键盘
    mSendMsgLayout.setVisibility(View.VISIBLE);
    mBroadInputLayout.setVisibility(View.GONE);
    mChatInputLayout.setVisibility(View.VISIBLE);
    mChatInputEditText.setFocusable(true);
    mChatInputEditText.setFocusableInTouchMode(true);
    mChatInputEditText.requestFocus();
    mInputMethodManager.showSoftInput(mChatBtn, InputMethodManager.SHOW_FORCED);
    mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    //选择私聊才跳转到私聊界面
    if (isWhisper) {
      mViewPager.setCurrentItem(1);
    } else {
      mViewPager.setCurrentItem(0);

    }
    mPrivateCheckBox.setChecked(isWhisper);

  }

  /**
   * Decides whether this user may kick the sender (isMaster) or the receiver of a message. User
   * type 10 may kick anyone whose type is not 10. Otherwise the first field of mRoomRole picks the
   * rule, defaulting to 5, which allows nothing; the anchor can never be kicked. Example: own role
   * "3,7" and a target with role 4, VIP type 0 and user type 1 gives true; with own role "4" the
   * same target gives false, since role 4 excludes targets of role 4.
   */
  private boolean checkCanKick(RoomMessage msg, boolean isMaster) {
    boolean canKick = false;
    String targetId = isMaster ? msg.masterId : msg.toMasterId;

    int toRoomRole = isMaster ? msg.user.roomRole : msg.toUser.roomRole;
    int toUserType = isMaster ? msg.user.userType : msg.toUser.userType;
    int toVipType = isMaster ? msg.user.vipType : msg.toUser.vipType;
    // Room init sets mMasterLevel and mUserType to integer text; before it both are empty, and
    // nobody can be kicked. Integer.valueOf throws NumberFormatException on a non-numeric value.
    int masterLevel = TextUtils.isEmpty(mMasterLevel) ? 0 : Integer.valueOf(mMasterLevel);

    if (!TextUtils.isEmpty(mUserType) && Integer.valueOf(mUserType) == 10 && toUserType != 10) {
      canKick = true;
    } else if (!TextUtils.isEmpty(mUserType)) {
      int mineRoomRole = 5;

      if (!TextUtils.isEmpty(mRoomRole)) {
        String[] temp = mRoomRole.split(",");
        if (!TextUtils.isEmpty(temp[0])) {
          mineRoomRole = Integer.valueOf(temp[0]);
        }
      }

      if (mMasterId.equals(targetId)) {
        canKick = false;
      } else {
        switch (mineRoomRole) {
          case 1:
            // Role 1 needs the anchor's level above 15; a level of exactly 15 allows no kicks.
            if (masterLevel > 15 && toUserType != 10) {
              canKick = true;
            }
            break;
          case 2:
            if (toRoomRole != 1 && toRoomRole != 2 && toVipType != 1 && toUserType != 10) {
              canKick = true;
            }
            break;
          case 3:
            if (toRoomRole != 1 && toRoomRole != 2 && toVipType != 1 && toVipType != 2 && toUserType != 10) {
              canKick = true;
            }
            break;
          case 4:
            if (toRoomRole != 1 && toRoomRole != 2 && toRoomRole != 4 && toVipType != 1 && toVipType != 2 && toUserType != 10 && toUserType != 50) {
              canKick = true;
            }
            break;
          default:
            break;
        }
      }
    }

    return canKick;
  }

  /**
   * The same rules as the message-based overload, applied to an audience-list user; a change to
   * one has to be made to both.
   */
  private boolean checkCanKick(final User user) {
    boolean canKick = false;
    String targetId = user.masterId;
    int toRoomRole = user.roomRole;
    int toUserType = user.userType;
    int toVipType = user.vipType;
    int masterLevel = TextUtils.isEmpty(mMasterLevel) ? 0 : Integer.valueOf(mMasterLevel);

    if (!TextUtils.isEmpty(mUserType) && Integer.valueOf(mUserType) == 10 && toUserType != 10) {
      canKick = true;
    } else if (!TextUtils.isEmpty(mUserType)) {
      int mineRoomRole = 5;

      if (!TextUtils.isEmpty(mRoomRole)) {
        String[] temp = mRoomRole.split(",");
        if (!TextUtils.isEmpty(temp[0])) {
          mineRoomRole = Integer.valueOf(temp[0]);
        }
      }

      if (mMasterId.equals(targetId)) {
        canKick = false;
      } else {
        switch (mineRoomRole) {
          case 1:
            if (masterLevel > 15 && toUserType != 10) {
              canKick = true;
            }
            break;
          case 2:
            if (toRoomRole != 1 && toRoomRole != 2 && toVipType != 1 && toUserType != 10) {
              canKick = true;
            }
            break;
          case 3:
            if (toRoomRole != 1 && toRoomRole != 2 && toVipType != 1 && toVipType != 2 && toUserType != 10) {
              canKick = true;
            }
            break;
          case 4:
            if (toRoomRole != 1 && toRoomRole != 2 && toRoomRole != 4 && toVipType != 1 && toVipType != 2 && toUserType != 10 && toUserType != 50) {
              canKick = true;
            }
            break;
          default:
            break;
        }
      }
    }

    return canKick;
  }

  /**
   * One listener for every button in the room; it branches on the clicked view's id.
   */
  private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.chart_clear_btn) {
        // 清空当前tab对应的聊天内容
        int currentItem = mViewPager.getCurrentItem();
        // Index 2 is the audience tab, which has no history to clear.
        if (currentItem != 2) {
          RoomBaseView chatView = ((RoomViewPagerAdapter) mViewPager.getAdapter()).getItemView(currentItem);

          chatView.clearContent();
        }
      } else if (id == R.id.broad_face_exp_btn || id == R.id.face_exp_btn) {
        // Closes the keyboard first and shows the emoticon panel 200 ms later rather than at once;
        // a second tap hides the panel with no delay.
        if (mEmoLayout.getVisibility() == View.GONE) {
          hideSoftInputFromWindow(v);
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              mEmoLayout.setVisibility(View.VISIBLE);
            }
          }, 200);
        } else {
          mEmoLayout.setVisibility(View.GONE);
        }
      } else if (id == R.id.chat_input_edittext) {
        if (mEmoLayout.getVisibility() == View.VISIBLE) {
          mEmoLayout.setVisibility(View.GONE);
        }
      } else if (id == R.id.chat_list_btn) {

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatContactListView.getLayoutParams();
        // 控制popwindow高度
        if (mContactList.size() <= 4) {

          int listItemCount = mChatContactListView.getAdapter().getCount();

          int gridViewHeight = 0;
          for (int i = 0; i < listItemCount; i++) {
            View listItem = mChatContactListView.getAdapter().getView(i, null, mChatContactListView);
            listItem.measure(0, 0);
            gridViewHeight += listItem.getMeasuredHeight();
          }

          params.height = gridViewHeight;
        } else
          params.height = 376;
        mChatContactListView.setLayoutParams(params);

        if (assertNetWork() && mIsInRoom) {
          // The picker opens only when there is more than the "everyone" entry.
          if (mContactList.size() > 1) {

              mChatContactPopwindow.showAtLocation(v, Gravity.NO_GRAVITY,
                  location[0], location[1]
                      - params.height -34);

            mChatContactAdapter.notifyDataSetChanged();
          }
        }
      } else if (id == R.id.chat_send_btn) {

        // The analytics event is chosen by the private box alone, before the network check, so it
        // is logged even when nothing is sent.
        if (mPrivateCheckBox.isChecked()) {
          ShowBIHelper.beginSetEvent("房间详情页相关-私聊发送").addParam("具体房间名字", ShowRoomActivity.mRoomName).end();
        } else {
          ShowBIHelper.beginSetEvent("房间详情页相关-公聊发送").addParam("具体房间名字", ShowRoomActivity.mRoomName).end();
        }

        if (assertNetWork()) {
          String msg = mChatInputEditText.getText().toString();

          // With a chosen target the text goes to that user, privately when the box is ticked;
          // without one it goes to the whole room. Empty text is passed on as is.
          if (mSpeakToChatContact != null && !TextUtils.isEmpty(mSpeakToChatContact.masterId)) {
            mMessageEngine.speakToSomeoneInPublic(msg, mSpeakToChatContact.masterId, mSpeakToChatContact.nickName, mPrivateCheckBox.isChecked());
          } else {
            mMessageEngine.speakInPublicMsg(msg);
          }
          mChatInputEditText.setText("");
          hideSoftInputFromWindow(v);
          if (mEmoLayout.getVisibility() == View.VISIBLE) {
            mEmoLayout.setVisibility(View.GONE);
          }
          if (mScreenType == SCREEN_TYPE.SMALL_SCRENN) {
            mSendMsgLayout.setVisibility(View.INVISIBLE);
          }

          // A non-empty private message moves the pager to the private tab so the sent line is
          // visible.
          if (!TextUtils.isEmpty(msg) && mPrivateCheckBox.isChecked()) {
            mViewPager.setCurrentItem(1);
          }
        }
      } else if (id == R.id.broad_send_btn) {
        // Broadcasts are sent over HTTP rather than the socket; the input is cleared before the
        // reply, so a failed send loses the text.
        String broadMsg = mBroadInputEditText.getText().toString();
        sendBraodMsg(mRoomId, broadMsg);
        mBroadInputEditText.setText("");
        hideSoftInputFromWindow(v);
        if (mEmoLayout.getVisibility() == View.VISIBLE) {
          mEmoLayout.setVisibility(View.GONE);
        }
        if (mScreenType == SCREEN_TYPE.SMALL_SCRENN) {
          mSendMsgLayout.setVisibility(View.INVISIBLE);
        }
      } else if (id == R.id.chat_broad_btn) {
          // Visitors only get the login dialog. Logged-in users toggle between the broadcast and
          // chat bars, and in normal mode the button image and the chat area's bottom margin
          // follow.
          if (!PPUtil.isLogined()) {
              PPUtil.showLoginDialog(ShowRoomActivity.this, new PPUtil.LoginCallback() {
                  @Override
                  public void onLoginSuccess(PPUserBean ppUserBean) {
                  }

                  @Override
                  public void onLoginFail(String msg) {
                  }

                  @Override
                  public void onCancel() {
                  }
              });
          } else {
          LinearLayout.LayoutParams chatAreaLayoutParams = (LinearLayout.LayoutParams) mChatAreaLayout.getLayoutParams();
          if (mBroadInputLayout.getVisibility() == View.GONE) {
            mBroadInputLayout.setVisibility(View.VISIBLE);
            mChatInputLayout.setVisibility(View.GONE);
            if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
              mChatBroadBtn.setBackgroundResource(R.drawable.mshow_room_chat_btn);
              chatAreaLayoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_max_marginbottom);
            } else {
              mSendMsgLayout.setVisibility(View.VISIBLE);
            }
          } else {
            mBroadInputLayout.setVisibility(View.GONE);
            mChatInputLayout.setVisibility(View.VISIBLE);
            if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
              mChatBroadBtn.setBackgroundResource(R.drawable.mshow_room_chat_broad_btn);
              chatAreaLayoutParams.bottomMargin = (int) mResources.getDimension(R.dimen.mshow_room_chat_arae_min_marginbottom);
            }
          }
          if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
            mChatAreaLayout.setLayoutParams(chatAreaLayoutParams);
          }
        }} else if (id == R.id.chat_gift_btn) {

        // The gift window gets copies carrying only id and nickname, so its selection never
        // touches mContactList.
        ArrayList<ChatContact> contactList = new ArrayList<ChatContact>();
        for(ChatContact chatContact : mContactList){
          ChatContact chatContactItem = new ChatContact();
          chatContactItem.masterId = chatContact.masterId;
          chatContactItem.nickName = chatContact.nickName;
          contactList.add(chatContactItem);
        }

          if (anchor != null) {
              showGiftPopupWindow = new ShowGiftPopupWindow(ShowRoomActivity.this, contactList, anchor, mRoomId);
          }



      } else if (id == R.id.chat_chat_btn) { // 点击聊天按钮
        // Small-screen chat button: opens the chat bar over the broadcast bar and forces the
        // keyboard up for the input field.
        mSendMsgLayout.setVisibility(View.VISIBLE);
        mBroadInputLayout.setVisibility(View.GONE);
        mChatInputLayout.setVisibility(View.VISIBLE);
        mChatInputEditText.setFocusable(true);
        mChatInputEditText.setFocusableInTouchMode(true);
        mChatInputEditText.requestFocus();
        mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
      } else if (id == R.id.broadcast_textview_show || id == R.id.broadcast_textview_backup) {
        // Broadcast views carry their BroadcastMessage as tag. Switching to another room asks for
        // confirmation, and mRoomId is set only when the user confirms.
        String roomNum = ((BroadcastMessage) v.getTag()).roomId;
        if (!mRoomId.equals(roomNum)) {
          mSkipRoomId = roomNum;
          skipRoomDialog("是否跳转房间？");
        }
      } else if (id == R.id.gift_track_new_textview) {
        // The track's tag is the ServerNoticeMessage set by mGiftMsgHandler. Unlike a broadcast,
        // tapping it switches rooms at once, without a dialog.
        ServerNoticeMessage noticeMsg = (ServerNoticeMessage) v.getTag();
        String roomNum = noticeMsg.roomId;
        if (!mRoomId.equals(roomNum)) {
          mRoomId = roomNum;
          initShowRoomData(roomNum);
        }
      }
    }
  };

  /**
   * Clears every isSelected flag and marks only the chosen item. Choosing "everyone", with its
   * empty id, also unticks private chat.
   */
  private RoomChatContactAdapter.ItemSelectListener mItemSelectListener = new RoomChatContactAdapter.ItemSelectListener() {

    @Override
    public void onItemSelect(ChatContact item) {
      mSpeakToChatContact = item;
      if (TextUtils.isEmpty(mSpeakToChatContact.masterId)) {
        mPrivateCheckBox.setChecked(false);
      }

      mChatListBtn.setText(item.nickName);
      mChatContactPopwindow.dismiss();
      for (ChatContact contact : mContactList) {
        contact.isSelected = false;
      }
      item.isSelected = true;
      mChatContactAdapter.notifyDataSetChanged();
    }
  };

  /**
   * Subscribe asks visitors to log in, asks for confirmation before unfollowing, and follows
   * directly otherwise. The network check comes first, so nothing happens offline apart from the
   * toast.
   */
  private ShowRoomCoverView.ShowRoomCoverViewListener mShowRoomCoverViewListener = new ShowRoomCoverView.ShowRoomCoverViewListener() {

    @Override
    public void onClickSubscribe() {
      if (assertNetWork()) {
          if (!PPUtil.isLogined()) {
              PPUtil.showLoginDialog(ShowRoomActivity.this, new PPUtil.LoginCallback() {
                  @Override
                  public void onLoginSuccess(PPUserBean ppUserBean) {

                  }

                  @Override
                  public void onLoginFail(String msg) {
                  }

                  @Override
                  public void onCancel() {
                  }
              });
          } else if (mIsSubjected) {
          subscribeMasterDialog("是否取消对" + mAnchorNickName + "的关注");
        } else {
          subscribeMaster(mIsSubjected, mMasterId);
        }
      }
    }

    @Override
    public void onClickBack() {
      ShowRoomActivity.this.onBackPressed();
    }

      @Override
      public void onClickSign() {
          // Signing in your own room is refused. Otherwise the socket sign-in goes out first and
          // then the HTTP sign-in; a SocketException from reading the local IPv4 address skips
          // both.
          try {
              if (mMyUserId.equals(mMasterId)) {
                  showToastMsg("您不能在自己房间签到哦");
              } else {
                  mMessageEngine.onSign(mMyUserId, mMasterId, mRoomId, Utils.getLocalIPV4());
                  onSign();
              }
          } catch (SocketException e) {
              e.printStackTrace();
          }
      }
  };

  /**
   * The single user-click popup; initUserClickPopupWindow replaces it on each use and its buttons
   * dismiss it.
   */
  private PopupWindow mPop;

  private MessageEngine.AudienceUserClickCallbackListener mAudienceClickCallbackListener = new MessageEngine.AudienceUserClickCallbackListener() {

    // Returns true when the user is someone other than this user.
    @Override
    public boolean onSelf(User user) {
      return !mMyUserId.equals(user.masterId);
    }

    @Override
    public boolean onCanKick(User user) {
      return checkCanKick(user);
    }

    @Override
    public void onPublicChat(User user) {
      turnToChatTab(user.masterId, user.masterNick, false);
    }

    @Override
    public void onPrivateChat(User user) {
      turnToChatTab(user.masterId, user.masterNick, true);
    }

    @Override
    public void onKick(final User user) {
      Dialog dialog = DialogUtil.createCommonDialog(ShowRoomActivity.this, new DialogUtil.CustomDialogCallBack() {

        @Override
        public void OkClick() {
          kickUser(mRoomId, user.masterId);
        }

        @Override
        public void CancelClick() {
        }
      }, "", "确定踢出该用户么?", "确定", "取消");
      dialog.show();
    }
  };
  private MessageEngine.UserClickCallbackListener mUserClickCallbackListener = new MessageEngine.UserClickCallbackListener() {

    // Tapping your own name does nothing; any other name opens the action popup.
    @Override
    public void onUserClick(RoomMessage msg, boolean isMaster) {
      String targetId = isMaster ? msg.masterId : msg.toMasterId;
      if (!targetId.equals(mMyUserId)) {
        initUserClickPopupWindow(msg, isMaster);
      }
    }
  };


  private ShowLiveMediaControllerAbs.OnButtonClickListener mOnButtonClickListener = new ShowLiveMediaControllerAbs.OnButtonClickListener() {

    // The same login, confirm and subscribe steps as the cover view's listener, for the player
    // controller's button.
    @Override
    public void onClickSubscribe() {
      if (assertNetWork()) {
          if (!PPUtil.isLogined()) {
              PPUtil.showLoginDialog(ShowRoomActivity.this, new PPUtil.LoginCallback() {
                  @Override
                  public void onLoginSuccess(PPUserBean ppUserBean) {
                  }

                  @Override
                  public void onLoginFail(String msg) {
                  }

                  @Override
                  public void onCancel() {
                  }
              });
          } else if (mIsSubjected) {
          subscribeMasterDialog("是否取消对" + mAnchorNickName + "的关注");
        } else {
          subscribeMaster(mIsSubjected, mMasterId);
        }
      }
    }

    @Override
    public void onClickMySubscribe() {
    }

    @Override
    public void onClickBack() {
      ShowRoomActivity.this.onBackPressed();
    }

    @Override
    public void onClickGiftBtn() {
        // Copies, as the chat's gift button gives: the window marks its own selection on them.
        ArrayList<ChatContact> contactList = new ArrayList<ChatContact>();
        for (ChatContact chatContact : mContactList) {
          ChatContact chatContactItem = new ChatContact();
          chatContactItem.masterId = chatContact.masterId;
          chatContactItem.nickName = chatContact.nickName;
          contactList.add(chatContactItem);
        }
        if (anchor != null) {
            showGiftPopupWindow = new ShowGiftPopupWindow(ShowRoomActivity.this, contactList, anchor, mRoomId);
        }
    }

    @Override
    public void onClickGiftTrack(Object gift) {

      // Only server gift notices carry a room; switching reuses the gift-track click path of
      // setting mRoomId before reloading.
      if (gift instanceof ServerNoticeMessage) {
        ServerNoticeMessage noticeMsg = (ServerNoticeMessage) gift;
        String roomNum = noticeMsg.roomId;
        if (!mRoomId.equals(roomNum)) {
          mRoomId = roomNum;
          initShowRoomData(roomNum);
        }
      }

    }

  };

  /**
   * Order matters: initView creates the views that initData and the network checks use,
   * initContactPopwindow creates the adapter that incoming messages notify, and initData assigns
   * mContext, which the preference read and the toasts below need.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mshow_room_activity_layout);
    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    DisplayMetrics metric = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metric);
    screenDentiy = metric.density;
    mResources = getResources();
    initView();
    initContactPopwindow();
    initData();

    // 非WiFi网络提示
    boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_net_warning", true);
    // On start the warning is tied to a 2G check, while the connectivity receiver warns for any
    // mobile network.
    if (CheckNetWorkStatus.is2G(this) && isOpen) {
      L.d("Show Room activity started, warning on, show the toast: 您当前处于非WiFi网络环境");
      showToastMsg("您当前处于非WiFi网络环境");
    }

    // Registering delivers the current connectivity state at once, which is the first broadcast
    // the receiver skips.
    IntentFilter filter = new IntentFilter();
    filter.addAction(CONNECTIVITY_CHANGE_ACTION);
    registerReceiver(mNetworkChangeReceiver, filter);
    //取消关注广播
      filter.addAction("ACTION_SHOW_SUBSCRIBE");
      // The same filter object gets "ACTION_SHOW_SUBSCRIBE" added after the network receiver was
      // registered, so this receiver gets both actions. It acts only on its own action string, so
      // connectivity broadcasts that reach it do nothing. From Android 14 on, a receiver of the
      // app's own broadcasts has to be registered as not exported.
      if (android.os.Build.VERSION.SDK_INT >= 33) {
        registerReceiver(mCancelSubscribeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(mCancelSubscribeReceiver, filter);
      }
    // Offline at start: the player shows a tip at once, and initData already skipped the room
    // request.
    if (!assertNetWork()) {
      mShowLiveVideoView.stopPlayerAndShowTip("本房间暂时没有直播");
    }

    registerPhoneReceiver();

    // Asks for gift data to be synced, using a throwaway image view built only for this call.
    ShowUtil.syncShowGifts(mContext, new SimpleDraweeView(mContext));
  }

  /**
   * Finds and wires all views, builds the four tab views and decides the screen type. It must run
   * before anything reads mChatListBtn, mShowLiveVideoView or the chat views.
   */
  private void initView() {
    mResizeLayout = (ResizeLayout) findViewById(R.id.resizelayout);
    mGiftView = (TextView) findViewById(R.id.gift_track_new_textview);
    mGiftView.setOnClickListener(mBtnClickListener);
    mGiftMsgQueue = new LinkedList<ShowLiveMediaControllerAbs.GiftObject>();
    mChatAreaTitles = new String[]{"公聊", "私聊", "观众", "排行榜"};
    mFaceExpBtn = (TextView) findViewById(R.id.face_exp_btn);
    mFaceExpBtn.setOnClickListener(mBtnClickListener);
    mChatInputEditText = (EmoticonsEditText) findViewById(R.id.chat_input_edittext);

    mChatInputEditText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (mEmoLayout.getVisibility() == View.VISIBLE) {
          mEmoLayout.setVisibility(View.GONE);
        }
        return false;
      }
    });
    mPrivateCheckBox = (CheckBox) findViewById(R.id.private_checkbox);
    mPrivateCheckBox.requestFocus();
    mPrivateCheckBox.requestFocusFromTouch();
    mPrivateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Ticking needs a specific target and a fan level above 3. A level of "4" switches to the
        // private tab; "3" or an unreadable value unticks the box with a toast. Unticking runs
        // this listener again and sends the pager back to the public tab.
        if (isChecked) { // 勾选
          if (mSpeakToChatContact != null && !TextUtils.isEmpty(mSpeakToChatContact.masterId)) {
            int fanLevel = 0;
            if (!TextUtils.isEmpty(mLoginUserFanLevel)) {
              try {
                fanLevel = Integer.parseInt(mLoginUserFanLevel);
              } catch (Exception e) {

              }
            }
            if (fanLevel > 3) {
              showToastMsg("您已切换到私聊状态下");
              mViewPager.setCurrentItem(1);
            } else {
                mPrivateCheckBox.setChecked(false);
              showToastMsg("财富等级大于等于3级的玩家，才能私聊");
            }

          } else {
            mPrivateCheckBox.setChecked(false);
          }
        } else {
          mViewPager.setCurrentItem(0);
        }
      }
    });
    mSendMsgLayout = (LinearLayout) findViewById(R.id.send_msg_layout);
    mShowLiveVideoView = (ShowLiveVideoView) findViewById(R.id.svv);
    mShowLiveVideoView.setActivity(this);
    mShowLiveVideoView.setOnButtonClickListener(mOnButtonClickListener);
    // The controller's display request shows the cover view, and the player's prepared event hides
    // it again.
    mShowLiveVideoView.setControllerDisplayChangeListener(new GestureVideoView.ControllerDisplayChangeListener() {

      @Override
      public void onNeedChangeControllerDisplayStatus() {
        mShowRoomCoverView.show();
      }
    });
    mShowLiveVideoView.setPlayerEventListener(new BaseVideoView.PlayerEventAdapter() {

      @Override
      public void onPrepared() {
        mShowRoomCoverView.hide();
      }
    });

    mShowRoomCoverView = (ShowRoomCoverView) findViewById(R.id.show_room_cover_view);
    mShowRoomCoverView.setShowRoomCoverViewListener(mShowRoomCoverViewListener);
    mRoomNoticePrefixTextView = (TextView) findViewById(R.id.room_notice_prefix);
    mRoomNoticeTextView = (TextView) findViewById(R.id.room_notice_textview1);
    mRoomNoticeLayout = (LinearLayout) findViewById(R.id.room_notice_layout);
    mChatListBtn = (TextView) findViewById(R.id.chat_list_btn);
    mChatListBtn.setOnClickListener(mBtnClickListener);
    mMsgSendBtn = (Button) findViewById(R.id.chat_send_btn);
    mMsgSendBtn.setOnClickListener(mBtnClickListener);
    mBroadcastTextviewLayout = (LinearLayout) findViewById(R.id.broadcast_textview_layout);
    mBroadcastShowTextView = (TextView) findViewById(R.id.broadcast_textview_show);
    mBroadcastShowTextView.setOnClickListener(mBtnClickListener);
    mBroadcastBackupTextView = (TextView) findViewById(R.id.broadcast_textview_backup);
    mBroadcastBackupTextView.setOnClickListener(mBtnClickListener);
    mEmoLayout = (LinearLayout) findViewById(R.id.layout_emo);
    mClearChatRecordBtn = (TextView) findViewById(R.id.chart_clear_btn);
    mClearChatRecordBtn.setOnClickListener(mBtnClickListener);

    mChatBroadBtn = (TextView) findViewById(R.id.chat_broad_btn);
    mChatBroadBtn.setOnClickListener(mBtnClickListener);
    mChatGiftBtn = (TextView) findViewById(R.id.chat_gift_btn);
    mChatGiftBtn.setOnClickListener(mBtnClickListener);
    mChatBtn = (TextView) findViewById(R.id.chat_chat_btn);
    // Only the small-screen layout has this button, so its presence alone picks the screen type.
    if (mChatBtn != null) {
      mScreenType = SCREEN_TYPE.SMALL_SCRENN;
      mChatBtn.setOnClickListener(mBtnClickListener);
    }

    // In small-screen mode a touch on the blank area closes the keyboard and hides the input bar.
    // Otherwise it closes the keyboard or emoticon panel, and the touch is consumed only if one of
    // them was open.
    mSendMsgLayout.findViewById(R.id.send_msg_layout_blank_area).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (mScreenType == SCREEN_TYPE.SMALL_SCRENN && mSendMsgLayout.getVisibility() == View.VISIBLE) {
          mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
          mSendMsgLayout.setVisibility(View.INVISIBLE);
          return true;
        }
        if (mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0) || mEmoLayout.getVisibility() == View.VISIBLE) {
          mEmoLayout.setVisibility(View.GONE);
          return true;
        }
        return false;
      }
    });

    initBroadInputView();
    mViewPager = (ViewPager) findViewById(R.id.viewpager_syou);
    // The list order must match mChatAreaTitles and the tab indexes used throughout: public,
    // private, audience, ranking.
    mShowChatPublicView = new RoomPublicView(this, mUserClickCallbackListener);
    mShowChatPrivateView = new RoomPrivateView(this, mUserClickCallbackListener);
    mShowChatAudienceView = new RoomAudienceView(this, mAudienceClickCallbackListener);
    mShowRankView = new RoomRankView(this);
    mShowChatAudienceView.setGetAudienceListListener(this);
    mChatViewList = new ArrayList<RoomBaseView>();
    mChatViewList.add(mShowChatPublicView);
    mChatViewList.add(mShowChatPrivateView);
    mChatViewList.add(mShowChatAudienceView);
    mChatViewList.add(mShowRankView);
    RoomViewPagerAdapter showChatViewPagerAdapter = new RoomViewPagerAdapter(mChatViewList, mChatAreaTitles);
    mViewPager.setAdapter(showChatViewPagerAdapter);
    mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_syou);
    mSlidingTabLayout.setTabCreater(mCustomTabCreater);
    mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
    mSlidingTabLayout.setSelectBitmap(R.drawable.mshow_room_tab_strip);
    mSlidingTabLayout.setViewPager(mViewPager);
    mSlidingTabLayout.setOnPageChangeListener(mOnPageChangeListener);
    // The private tab's corner badge, driven by updatePrivateChatTabCorner.
    mPrivateTabNumTextView = (TextView) mSlidingTabLayout.getTabLayoutByIndex(1).findViewById(R.id.tab_corner);
    initEmoView();

    // Landscape hides the keyboard and the input bar; portrait brings the bar back only in normal
    // mode.
    mShowLiveVideoView.setOnScreenOrientationChangeListener(new BaseVideoView.OnScreenOrientationChangeListener() {

      @Override
      public void onChangeToPortrait() {
        if (mScreenType == SCREEN_TYPE.NORMAL_SCREEN) {
          mSendMsgLayout.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onChangeToLandscape() {
        mInputMethodManager.hideSoftInputFromWindow(mShowLiveVideoView.getApplicationWindowToken(), 0);
        mSendMsgLayout.setVisibility(View.INVISIBLE);
      }
    });
    // Keyboard changes are forwarded only to a gift window that is currently showing.
    mResizeLayout.setOnKeyboardShowListener(new ResizeLayout.OnkeyboardShowListener() {
      @Override
      public void onKeyboardShowOver() {
      }
      @Override
      public void onKeyboardShow(int keyHeight) {
        if(showGiftPopupWindow!=null&&showGiftPopupWindow.isShowing()){
          showGiftPopupWindow.onKeyboardShow();
        }
      }

      @Override
      public void onKeyboardHide() {
        if(showGiftPopupWindow!=null&&showGiftPopupWindow.isShowing()){
            showGiftPopupWindow.onKeyboardHidden();
        }
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    L.i("ShowLiveVideoView", "activity. onTouchEvent. " + event.getAction());
    return super.onTouchEvent(event);
  }

  /**
   * Last touch position, updated for every event the activity dispatches.
   */
  private int mX, mY;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    L.i("ShowLiveVideoView", "activity. dispatchTouchEvent. " + ev.getAction());
    mX = (int) ev.getX();
    mY = (int) ev.getY();
    return super.dispatchTouchEvent(ev);
  }

  private void initBroadInputView() {
    mChatAreaLayout = (FrameLayout) findViewById(R.id.chat_area_layout);
    mChatInputLayout = (LinearLayout) findViewById(R.id.chat_input_layout);
    // Returning true consumes every touch on the chat bar, so touches do not fall through to views
    // behind it.
    mChatInputLayout.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    mBroadInputLayout = (LinearLayout) findViewById(R.id.broadcast_input_layout);

    mBroadInputEditText = (EmoticonsEditText) findViewById(R.id.broad_input_edittext);
    mBroadInputEditText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (mEmoLayout.getVisibility() == View.VISIBLE) {
          mEmoLayout.setVisibility(View.GONE);
        }
        return false;
      }
    });
    mBroadFaceExpBtn = (TextView) findViewById(R.id.broad_face_exp_btn);
    mBroadFaceExpBtn.setOnClickListener(mBtnClickListener);
    mBroadMsgSendBtn = (TextView) findViewById(R.id.broad_send_btn);
    mBroadMsgSendBtn.setOnClickListener(mBtnClickListener);
  }

  /**
   * With no intent or no room id a toast appears, and the request that follows is skipped because
   * requestInitRoomData needs a non-empty id. The login observer added here is removed in
   * onDestroy.
   */
  private void initData() {
    mContext = this;
    mMessageEngine = new MessageEngine();
    mMessageEngine.setMessageCallback(mMessageCallback);
    updateAudienceCount(0); // 刷新数据
    Intent intent = getIntent();
    if (intent != null) {
      String roomId = intent.getStringExtra(ROOM_ID_KEY);
      if (!TextUtils.isEmpty(roomId)) {
        mRoomId = roomId;
      } else {
        showToastMsg("非法房间ID");
      }
    } else {
      showToastMsg("非法房间ID");
    }
    initShowRoomData(mRoomId);

    mLoginObservInstance = LoginObservable.getInstance();
    mLoginObservInstance.addObserver(mLoginObserver);
  }

  /**
   * Resets the target list to the single "everyone" entry and shows it on the picker button before
   * requesting data. resetViews decides whether the four tabs are cleared when the reply arrives.
   */
  private void initShowRoomData(String roomId, boolean resetViews) {
    // Clean contact list before a new room is switched to.
    mContactList.clear();

    ChatContact toAll = new ChatContact();
    toAll.masterId = "";
    toAll.nickName = "大家";
    toAll.isSelected = true;
    mContactList.add(toAll);
    mChatListBtn.setText(toAll.nickName);
    requestInitRoomData(mRoomId, resetViews);
    log("roomid:  " + mRoomId);
  }

  private void initShowRoomData(String roomId) {
    initShowRoomData(roomId, true);
  }

  /*
   * 请求房间数据
   */
  private void requestInitRoomData(final String roomId, final boolean resetViews) {

    // Nothing is requested offline or without a room id, and the screen then keeps its previous
    // state.
    if (assertNetWork() && !TextUtils.isEmpty(roomId)) {

      Request requestHotRoomList = RequestBuilder.getShowInitRequest(roomId, "1");
      RequestManager.requestData(requestHotRoomList, new RequestManager.DataLoadListener() {
        @Override
        public void onCacheLoaded(String content) {
        }

        @Override
        public void onSuccess(int statusCode, String content) {


          try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject != null) {
              String code = jsonObject.optString("code");
              String msg = jsonObject.optString("msg");
              // Any code other than "000000" shows the server's message and stops. Unparseable
              // JSON only prints the error and continues to the parser.
              if (!"000000".equals(code)) {
                showToastMsg(msg);
                return;
              }
            }
          } catch (JSONException e1) {
            e1.printStackTrace();
          }

          RoomBean roomBean = ShowRoomInitParser.parseToRoomBean(content);
          initRoomDisplay(roomBean, resetViews);
          // 存储登录用户信息
          if (roomBean.showUserBean != null) {
            // The viewer's fan level is kept for the private-chat check and the user is saved to
            // the local database.
            mLoginUserFanLevel = roomBean.showUserBean.getFanLevel();
            UserDBUtil.addOrReplaceShowUser(roomBean.showUserBean);
          }
          if (roomBean.roomInfo != null) {
            //主播信息
            anchor = new ChatContact();
            anchor.masterId = roomBean.roomInfo.masterId;
            anchor.nickName = roomBean.roomInfo.nickName;
            mMasterId = roomBean.roomInfo.masterId;
            // Without a stream name the player stops and the ranking view gets "-1" as live id.
            // With one, the cover shows, the stream starts, and the anchor becomes a chat target.
            if (roomBean.liveInfo == null || roomBean.liveInfo.order == null || TextUtils.isEmpty(roomBean.liveInfo.order.streamName)) {
              mShowLiveVideoView.stopPlayerAndShowTip("本房间暂时没有直播...");
              mShowRankView.setMasterId(mMasterId, "-1");
            } else {
              mShowRoomCoverView.show();
              mIsInRoom = !("0".equals(roomBean.liveInfo.order.isInRoom));
              mShowLiveVideoView.setVideoUrl(roomBean.liveInfo.order.streamName);
              mShowLiveVideoView.setLiveId(roomBean.liveInfo.order.liveId);
              mShowLiveVideoView.start();
              if (!mContactList.contains(anchor)) {
                mContactList.add(anchor);
              }
              mShowRankView.setMasterId(mMasterId, roomBean.liveInfo.order.liveId);
            }

            // The anchor fields are set whether or not the room is live, so subscribe and kick
            // checks work on an idle room too.
            mMasterId = roomBean.roomInfo.masterId;
            mMasterLevel = roomBean.roomInfo.masterLevel;
            mAnchorNickName = roomBean.roomInfo.nickName;
            mIsSubjected = "true".equals(roomBean.roomInfo.isSub);
            mRegistCounts = roomBean.roomInfo.registCounts;
            mMasterFanNum = roomBean.roomInfo.masterFanNum;
          }
          if (roomBean.userInfo != null) {
            mMyUserId = roomBean.userInfo.userId;
            mShowChatPublicView.setMyUserId(mMyUserId);
            mShowChatPrivateView.setMyUserId(mMyUserId);
            mUserType = roomBean.userInfo.userType;
            mRoomRole = roomBean.userInfo.roomRole;
              mRegistStatus = roomBean.userInfo.registStatus;
            // Visitors, whose id is empty or starts with "-", cannot open the chat-target picker,
            // and neither can anyone when the reply has no user info.
            if (checkVistor(roomBean.userInfo.userId)) {
              mChatListBtn.setClickable(false);
            } else {
              mChatListBtn.setClickable(true);
            }
          } else {
            mChatListBtn.setClickable(false);
          }
          // A "-" anywhere in the id marks a visitor for the analytics label, which then gets a
          // visitor prefix.
          if (mMyUserId.contains("-")) {
            // 游客ID
            ShowBIHelper.addShowMoudleEnterEvent(mContext, mRoomId, roomBean.roomInfo.name, "游客" + mMyUserId);
          } else {
            ShowBIHelper.addShowMoudleEnterEvent(mContext, mRoomId, roomBean.roomInfo.name, mMyUserId);
          }

          upadateSubscribeBtnStatus(mIsSubjected);
          updateSubscribePushTag(mIsSubjected, mMasterId);

          // When the reply has no chat info an empty parameter object is still set and a
          // connection attempted; any exception from connectSocket is only printed. The token is
          // null when there is no live info.
          MessageEngine.MessageEngineParam messageEngineParam = new MessageEngine.MessageEngineParam();
          // 连接socket
          if (roomBean.chatInfo != null) {
            String serverAddress = roomBean.chatInfo.chatNodeIp;
            String serverPort = roomBean.chatInfo.chatNodePort;
            String token = roomBean.liveInfo != null ? roomBean.liveInfo.token : null;
            log("serverAddress:  " + serverAddress + "   serverPort:  " + serverPort);

            messageEngineParam.roomId = roomId;
            messageEngineParam.serverAddress = serverAddress;
            messageEngineParam.serverPort = serverPort;
            messageEngineParam.token = token;
          }

          mMessageEngine.setMessageEngineParam(messageEngineParam);
          try {
            mMessageEngine.connectSocket();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Throwable error, String errMsg) {
          UIHelper.toast(mContext, error);
        }

      }, 504);
    }
  }

  /**
   * resetViews clears all four tabs. Name and level are shown only when masterLevel is present; a
   * non-numeric level is shown as level 0. The init notice is set from HTML as plain text, and its
   * bar stays hidden while the audience tab is selected.
   */
  private void initRoomDisplay(final RoomBean roombean, final boolean resetViews) {

    if (resetViews) {
      resetChatViews();
    }
    mPrivateCheckBox.setChecked(false);
    if (roombean.roomInfo != null && roombean.roomInfo.masterLevel != null) {
      mRoomName = roombean.roomInfo.name;
      if (!TextUtils.isEmpty(roombean.roomInfo.nickName)) {
        mShowRoomCoverView.setNickName(roombean.roomInfo.nickName);
        mShowLiveVideoView.setNickName(roombean.roomInfo.nickName);
        mShowLiveVideoView.setTitle(roombean.roomInfo.nickName);
      }
      int masterLevel = 0;
      try {
        masterLevel = Integer.parseInt(roombean.roomInfo.masterLevel);
      } catch (Exception e) {
      }
      mShowRoomCoverView.setLevelDisplayImageResource(NativeSourceUtils.getResByMasterlevel(masterLevel));
      mShowLiveVideoView.setLevelDisplayImageResource(NativeSourceUtils.getResByMasterlevel(masterLevel));
    }

    if (roombean.roomInfo != null && !TextUtils.isEmpty(roombean.roomInfo.icon)) {
      mShowLiveVideoView.setHeadPhotoUrl(roombean.roomInfo.icon);
    }
    if (roombean.roomInfo != null && !TextUtils.isEmpty(roombean.roomInfo.text)) {
      mRoomNoticePrefixTextView.setVisibility(View.VISIBLE);
      mRoomNoticeTextView.setText(Html.fromHtml(roombean.roomInfo.text).toString());
      if (mCurrentTabIndex != 2)
        mRoomNoticeLayout.setVisibility(View.VISIBLE);

    }

    if (roombean.liveInfo != null && roombean.liveInfo.order != null) {
      mShowLiveVideoView.setEnableMute(roombean.liveInfo.order.isMute == 1);
    }

  }

  /**
   * Rotation is handled here rather than by recreating the activity; the cover is hidden on each
   * change.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mShowRoomCoverView.hide();
    Log.i(TAG, "onConfigurationChanged : " + newConfig.orientation);
  }

  /**
   * The adapter is given mContactList itself, so every change to that list is followed by
   * notifyDataSetChanged.
   */
  private void initContactPopwindow() {
    View contactPopwindowView = getLayoutInflater().inflate(R.layout.mshow_room_contact_popwindow_view, null);
    if (mChatContactPopwindow == null) {
      mChatContactPopwindow = new PopupWindow(contactPopwindowView, (int) mResources.getDimension(R.dimen.mshow_room_chat_list_btn_width), android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
      mChatContactPopwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mshow_room_chat_contact_bg));
      mChatContactPopwindow.setFocusable(true);
      mChatContactListView = (ListView) contactPopwindowView.findViewById(R.id.chat_contact_listview);
      mChatContactAdapter = new RoomChatContactAdapter(this);
      mChatContactAdapter.setItemSelectListener(mItemSelectListener);
      mChatContactAdapter.setChatDataList(mContactList);
      mChatContactListView.setAdapter(mChatContactAdapter);
    }
  }

  /**
   * All emoticons go on one grid page; the pager's height comes from relayoutEmoViewHeight.
   */
  private void initEmoView() {
    mEmoPager = (ViewPager) findViewById(R.id.pager_emo);
    emos = FaceTextUtils.faceTexts;
    List<View> views = new ArrayList<View>();
    views.add(getGridView(0));

    // relayout mEmoPager height
    relayoutEmoViewHeight((GridView) getGridView(0).findViewById(R.id.emo_gridview));
    mEmoPager.setAdapter(new RoomEmoViewPagerAdapter(views));
  }

  private View getGridView(int i) {
    View view = View.inflate(this, R.layout.mshow_room_emo_gridview, null);
    GridView gridview = (GridView) view.findViewById(R.id.emo_gridview);
    List<FaceText> list = new ArrayList<FaceText>();

    list.addAll(emos);

    final RoomEmoteAdapter gridAdapter = new RoomEmoteAdapter(this, list);
    gridview.setAdapter(gridAdapter);
    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The face text goes into whichever bar is open: the chat input unless the broadcast bar
        // is visible. It is inserted at the cursor, which is then moved just past it. Any
        // exception is swallowed, leaving the text as it was.
        FaceText name = (FaceText) gridAdapter.getItem(position);
        String key = name.text.toString();
        EmoticonsEditText inputEditText;
        if (mBroadInputLayout.getVisibility() == View.GONE)
          inputEditText = mChatInputEditText;
        else
          inputEditText = mBroadInputEditText;

        try {
          if (inputEditText != null && !TextUtils.isEmpty(key)) {
            int start = inputEditText.getSelectionStart();
            CharSequence content = inputEditText.getText().insert(start, key);
            inputEditText.setText(content);
            // 定位光标位置
            CharSequence info = inputEditText.getText();
            if (info instanceof Spannable) {
              Spannable spanText = (Spannable) info;
              Selection.setSelection(spanText, start + key.length());
            }
          }
        } catch (Exception e) {
        }
      }
    });

    return view;
  }

  /**
   * Sums the unconstrained heights of the first (count + 1) / 7 grid items and sets that as the
   * pager height. With 27 faces, 4 items are measured; with fewer than 6 the height is 0.
   */
  private void relayoutEmoViewHeight(GridView gridView) {
    int listItemCount = gridView.getAdapter().getCount();
    int gridViewHeight = 0;
    for (int i = 0; i < (listItemCount + 1) / 7; i++) {
      View listItem = gridView.getAdapter().getView(i, null, gridView);
      listItem.measure(0, 0);
      gridViewHeight += listItem.getMeasuredHeight();
    }

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridViewHeight);
    mEmoPager.setLayoutParams(params);
  }

  /**
   * A push-launched room goes back through PhoneUtils. Otherwise back first closes the emoticon
   * panel, and the activity finishes only when the video view's onBackPressed returns true.
   */
  @Override
  public void onBackPressed() {
    String type = getIntent().getStringExtra("PUSH_TYPE");
    if ("PUSH_TYPE".equals(type)) {
      PhoneUtils.goBackOperate(this);
    } else {
      if (mEmoLayout.getVisibility() == View.VISIBLE) {
        mEmoLayout.setVisibility(View.GONE);
      } else {
        if (mShowLiveVideoView.onBackPressed()) {
          super.onBackPressed();
        }
      }
    }
  }

  /**
   * A playback stopped by a phone call is restarted here once; the gift button takes focus,
   * keeping it off the text fields.
   */
  @Override
  protected void onResume() {
    super.onResume();
    CYAgent.onResume(this);
    mIsActivtyActive = true;
    mChatGiftBtn.setFocusable(true);
    mChatGiftBtn.setFocusableInTouchMode(true);
    mChatGiftBtn.requestFocus();
    mShowLiveVideoView.onActivityResume();
    if (isNeedStart) {
      isNeedStart = false;
      mShowLiveVideoView.start();
    }
    EventReporter2.onPageStart(this, "秀场房间页", null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mIsActivtyActive = false;
    mShowLiveVideoView.onActivityPause();
    CYAgent.onPause(this);
  }

  /**
   * Stops the gift thread's loop, shuts the socket engine, clears the static gift selection and
   * undoes every receiver and observer registered in onCreate and initData.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    mGiftThreadRunning = false;
    if (mMessageEngine != null) {
      mMessageEngine.shutDownEngine();
    }
    mGiftSelectedPageNum = 0;
    mSelectedGiftId = "";

    mShowLiveVideoView.stopGiftThread();
    mShowLiveVideoView.onActivityDestroy();
    unregisterReceiver(mNetworkChangeReceiver);
    unregisterReceiver(mCancelSubscribeReceiver);
    unregisterPhoneReceiver();
    mLoginObservInstance.deleteObserver(mLoginObserver);
      ShowGifPopupWindow.dismissGif();
    Log.i(TAG, "onDestroy ");
  }

  /**
   * Selected tabs show both labels in #ffbf7a, unselected ones in #9a9a9a; the second label holds
   * counts such as the audience number.
   */
  private SlidingTabLayout.TabCreater mCustomTabCreater = new SlidingTabLayout.TabCreater() {

    @Override
    public void setTabView(View view, int position, boolean isSelect) {
      TextView tabText = (TextView) view.findViewById(R.id.tab_textivew);
      TextView tabText2 = (TextView) view.findViewById(R.id.tab_textivew_2);
      if (isSelect) {
        tabText.setTextColor(Color.parseColor("#ffbf7a"));
        tabText2.setTextColor(Color.parseColor("#ffbf7a"));
      } else {
        tabText.setTextColor(Color.parseColor("#9a9a9a"));
        tabText2.setTextColor(Color.parseColor("#9a9a9a"));
      }
    }

    @Override
    public View getTabView(int position) {

      View tabView = mInflater.inflate(R.layout.mshow_room_tab_view_layout, null);
      TextView tabTextView = (TextView) tabView.findViewById(R.id.tab_textivew);
      tabTextView.setText(mViewPager.getAdapter().getPageTitle(position));
      return tabView;
    }
  };

  /**
   * Negative counts are ignored; 0 or more shows as "(n)" on the audience tab, e.g. 12 gives
   * "(12)".
   */
  private void updateAudienceCount(int count) {
    if (count >= 0) {
      TextView number = (TextView) mSlidingTabLayout.getTabLayoutByIndex(2).findViewById(R.id.tab_textivew_2);
      number.setVisibility(View.VISIBLE);
      String text = "(" + count + ")";
      number.setText(text);
    }
  }

  /**
   * subjected is the current state: true asks to unfollow. On success the state flips, the buttons
   * redraw and the push tag is added or removed. An empty masterId means init has not finished,
   * and only a toast appears.
   */
  private void subscribeMaster(final boolean subjected, final String masterId) {
    // BI 配置
    if (!mIsSubjected) {
      ShowBIHelper.beginSetEvent("主播订阅").addParam("具体主播ID", masterId).end();
    } else {
      ShowBIHelper.beginSetEvent("主播取消订阅").addParam("具体主播ID", masterId).end();
    }
    if (TextUtils.isEmpty(masterId)) {
      showToastMsg("房间初始化未完成，请您稍后关注");
    } else {
      ShowPublicTools.subscribeMaster(subjected, this, masterId, new ShowPublicTools.SubscribeMasterListener() {

        @Override
        public void onSubscribeMasterSuccess(String successMsg) {
          mIsSubjected = !subjected;
          upadateSubscribeBtnStatus(mIsSubjected);
          updateSubscribePushTag(mIsSubjected, masterId);
          showToastMsg(successMsg);
        }

        @Override
        public void onSubscribeMasterFail(String failMsg) {
          showToastMsg(failMsg);
        }
      });
    }
  }

  private void resetChatViews() {
    for (RoomBaseView roomView : mChatViewList) {
      roomView.clearContent();
    }
  }

  /**
   * Shows the offline toast when there is no network and returns the availability, which is
   * checked a second time.
   */
  private boolean assertNetWork() {
    if (!CheckNetWorkStatus.isNetworkAvailable(this)) {
      showToastMsg("哎呀，手机好像是没连上网~");
    }
    return CheckNetWorkStatus.isNetworkAvailable(this);
  }

  /**
   * Like checkMySelf, but never true for a visitor id.
   */
  private boolean checkMySelfWithoutVistor(String userId) {
    return !mMyUserId.startsWith("-") && mMyUserId.equals(userId);
  }


  private boolean checkMySelf(String userId) {
    return mMyUserId.equals(userId);
  }

  /**
   * An empty id counts as a visitor as well.
   */
  private boolean checkVistor(String userId) {
    // 游客ID以"-"开头
    return TextUtils.isEmpty(userId) ? true : userId.startsWith("-");
  }

  private void showToastMsg(String msg) {
    UIHelper.toast(mContext, msg);
  }

  private void hideSoftInputFromWindow(View v) {
    if (mInputMethodManager.isActive()) {
      mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
  }

  private void log(String logInfo) {
    if (DEBUG) {
      Log.i(TAG, logInfo);
    }
  }

  private void subscribeMasterDialog(String text) {
    ShowPublicTools.createCommonDialog(mContext, new DialogUtil.CustomDialogCallBack() {

      @Override
      public void OkClick() {
        subscribeMaster(mIsSubjected, mMasterId);
      }

      @Override
      public void CancelClick() {
      }
    }, "", text, "是", "否").show();
  }

  private void skipRoomDialog(String text) {
    ShowPublicTools.createCommonDialog(mContext, new DialogUtil.CustomDialogCallBack() {

      @Override
      public void OkClick() {
        mRoomId = mSkipRoomId;
        initShowRoomData(mRoomId);
      }

      @Override
      public void CancelClick() {
      }
    }, "", text, "确定", "取消").show();
  }

  /**
   * Shows nothing while the activity is paused, so the user stays in the room. OK finishes the
   * activity; there is no cancel button.
   */
  private void forceExitDialog(String text) {
    if (mIsActivtyActive) {
      ShowPublicTools.createCommonDialog(mContext, new DialogUtil.CustomDialogCallBack() {

        @Override
        public void OkClick() {
          finish();
        }

        @Override
        public void CancelClick() {
        }
      }, "", text, "确定", null).show();
    }
  }

  /**
   * OK starts login; the callbacks do nothing, and the room reloads through the login observer
   * instead.
   */
  private void visitorDialog(String text) {
    ShowPublicTools.createCommonDialog(mContext, new DialogUtil.CustomDialogCallBack() {

      @Override
      public void OkClick() {
        PPUtil.passportAuth(mContext, new PPUtil.LoginCallback() {
          @Override
          public void onLoginSuccess(PPUserBean ppUserBean) {
          }

          @Override
          public void onLoginFail(String msg) {
          }

          @Override
          public void onCancel() {
          }
        });
      }

      @Override
      public void CancelClick() {
      }
    }, "", text, "注册登录", "取消").show();
  }

  private void guideRechargeDialog(String text) {
    ShowPublicTools.createCommonDialog(mContext, new DialogUtil.CustomDialogCallBack() {

      @Override
      public void OkClick() {
        PageCtrl.startShowRechargeActivity(mContext);
      }

      @Override
      public void CancelClick() {
      }
    }, "", text, "去充值", "取消").show();
  }

  /*
   * 广播
   */
  private void sendBraodMsg(String roomId, String msg) {

    if (assertNetWork()) {

      Request requestHotRoomList = RequestBuilder.getShowSpeakerRequest(roomId, msg);
      RequestManager.requestData(requestHotRoomList, new RequestManager.DataLoadListener() {
        @Override
        public void onCacheLoaded(String content) {
        }

        @Override
        public void onSuccess(int statusCode, String content) {
          //解析显示结果
          try {
            JSONObject jsonObj = new JSONObject(content);
            String code = jsonObj.getString("code");
            String msg = jsonObj.getString("msg");

            if (!"000000".equals(code)) {
              if ("200000".equals(code)) { // 没钱游戏币
                guideRechargeDialog(msg);
              } else {
                showToastMsg(msg);
              }
            }

          } catch (JSONException e) {
            showToastMsg("error");
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Throwable error, String errMsg) {
          L.i(TAG, "load hot room: onFailure," + errMsg);
        }
      }, 504);
    }
  }

    /**
     * Visitors get the login dialog. Otherwise a successful reply opens SignActivity with the
     * parsed sign data as extras. "obj" is parsed before the code is checked, so a reply without
     * it ends in the JSONException toast.
     */
    private void onSign() {
        if (assertNetWork()) {
            if (!PPUtil.isLogined()) {
                PPUtil.showLoginDialog(this, new PPUtil.LoginCallback() {
                    @Override
                    public void onLoginSuccess(PPUserBean ppUserBean) {
                    }

                    @Override
                    public void onLoginFail(String msg) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                Request signRequestUrl = RequestBuilder.onSign();
                RequestManager.requestData(signRequestUrl, new RequestManager.DataLoadListener() {
                    @Override
                    public void onCacheLoaded(String content) {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        //解析显示结果
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            String code = jsonObj.getString("code");
                            jsonObj.getString("msg");
                            String obj = jsonObj.getString("obj");
                            JSONObject signObj = new JSONObject(obj);
                            if ("000000".equals(code)) {
                                Sign sign = Sign.createFromJsonObject(signObj);
                                Intent signIntent = new Intent(ShowRoomActivity.this, SignActivity.class);
                                signIntent.putExtra("SIGNQUEUE", sign.sequence);
                                signIntent.putExtra("SIGNINDEX", sign.index);
                                signIntent.putExtra("SIGNCONTINUE", String.valueOf(sign.continueDay));
                                signIntent.putExtra("SIGNTASKSIGN", sign.tasksign);
                                signIntent.putExtra("SIGNTIME", sign.datetime);
                                ShowRoomActivity.this.startActivity(signIntent);
                            }
                        } catch (JSONException e) {
                            showToastMsg("error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String errMsg) {
                        L.e(TAG, "sign: onFailure," + errMsg);
                        showToastMsg("sign: onFailure," + errMsg);
                    }
                }, 504);
            }
        }
    }

  /**
   * Every server code ends in a toast: the server's message when there is one, otherwise a fixed
   * text for 100030, 100031, 100032 or any other code. The audience view is refreshed after both
   * success and failure.
   */
  private void kickUser(String roomId, String targetId) {
    if (assertNetWork()) {
      Request kickRequestUrl = RequestBuilder.getKickUser(roomId, targetId);
      RequestManager.requestData(kickRequestUrl, new RequestManager.DataLoadListener() {
        @Override
        public void onCacheLoaded(String content) {
        }

        @Override
        public void onSuccess(int statusCode, String content) {
          //解析显示结果
          try {
            JSONObject jsonObj = new JSONObject(content);
            String code = jsonObj.getString("code");
            String msg = jsonObj.getString("msg");

            if ("000000".equals(code)) {
              if (!TextUtils.isEmpty(msg))
                showToastMsg(msg);
              else
                showToastMsg("踢出用户成功");
            } else {
              // 错误码100030，100031，100032分别对应：不能踢自己，不能踢出正在直播的用户，不能踢出该用户
              if ("100030".equals(code)) {
                if (!TextUtils.isEmpty(msg))
                  showToastMsg(msg);
                else
                  showToastMsg("不能踢自己");
              } else if ("100031".equals(code)) {
                if (!TextUtils.isEmpty(msg))
                  showToastMsg(msg);
                else
                  showToastMsg("不能踢出正在直播的用户");
              } else if ("100032".equals(code)) {
                if (!TextUtils.isEmpty(msg))
                  showToastMsg(msg);
                else
                  showToastMsg("不能踢出该用户");
              } else {
                if (!TextUtils.isEmpty(msg))
                  showToastMsg(msg);
                else {
                  showToastMsg("系统繁忙或未登陆");
                }
              }
            }
          } catch (JSONException e) {
            showToastMsg("error");
            e.printStackTrace();
          }
          mShowChatAudienceView.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable error, String errMsg) {
          L.e(TAG, "kick user: onFailure," + errMsg);
          showToastMsg("kick user: onFailure," + errMsg);
          mShowChatAudienceView.notifyDataSetChanged();
        }
      }, 504);
    }
  }

  /**
   * 更新关注状态
   */
  private void upadateSubscribeBtnStatus(boolean isSubjected) {

      mContext.getResources().getColor(R.color.color_969AA3);
      int subscribeDrawableId ;
      String subscribeText;
      int subNumTextColor;
      if (isSubjected) {

          subscribeDrawableId = R.drawable.mshow_room_anchor_unsub;
          subscribeText = "取消关注";
          subNumTextColor = mContext.getResources().getColor(R.color.color_969AA3);

      } else {

          subscribeDrawableId = R.drawable.mshow_room_anchor_sub;
          subscribeText = "关注";
          subNumTextColor = mContext.getResources().getColor(R.color.color_969AA3);
      }
      String signText = "签到";
      if (mRegistStatus) {
          signText ="已签到";
      }
    int subBtnResId = R.drawable.mshow_room_anchor_sub_btn_selector;

    mShowRoomCoverView.updateSubscribeBtnStatus(subBtnResId, subscribeText, mMasterFanNum, mContext.getResources().getColor(R.color.color_FFFFFF));
      mShowRoomCoverView.updateSignBtnStatus(signText, mRegistCounts,mRegistStatus);
    mShowLiveVideoView.updateSubscribeBtnStatus(subscribeDrawableId, subscribeText, subNumTextColor);
  }

    /**
     * Shows "已签到" when signed in and "签到" otherwise, with the given count, on the cover view.
     */
    private synchronized void upadateSignBtnStatus(boolean isSign,String count){
        String signText = "签到";
        if (isSign) {
            signText ="已签到";
        }
        mShowRoomCoverView.updateSignBtnStatus(signText, count, isSign);
    }

    /**
     * The prize popup is screen width minus 70 wide and a seventh of the screen height tall,
     * placed 100 pixels below center. mHandler dismisses it after 2 s.
     */
    private synchronized void showSignPrizeDialog(SignPrizeMessage msg) {
        SpannableStringBuilder builder = updateSignBtnStatus(msg);
        View popContentView = mInflater.inflate(R.layout.sign_prize_toast_show, null);
        TextView tv = (TextView) popContentView.findViewById(R.id.TextViewInfo);
        tv.setText(builder);
        PopupWindow mPop = new PopupWindow(popContentView, ShowMainApplication.screenWidth- 70, ShowMainApplication.screenHight/7);
        mPop.setTouchable(true);
        mPop.setOutsideTouchable(true);
        mPop.showAtLocation(mResizeLayout, Gravity.CENTER, 0, 100);
        Message m = Message.obtain();
        m.what = MSG_HIDE_SIGN_GIFT_VIEW;
        m.obj = mPop;
        mHandler.sendMessageDelayed(m,2000);
    }

    /**
     * Builds the prize text and spans. With name "Li", rank 3 and coin 10, the name is highlighted
     * at 2–4, the rank at 10–11 and the coin between "奖励" and "乐币". indexOf finds the first match,
     * so a name containing those words shifts the highlighted ranges.
     */
    public SpannableStringBuilder updateSignBtnStatus(SignPrizeMessage msg){

        AbsoluteSizeSpan one = new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.txt_max));
        AbsoluteSizeSpan two = new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.txt_min));
        SpannableStringBuilder builder =  new SpannableStringBuilder();
        String a = "恭喜"+msg.name+"\n成为今天第"+msg.rank+"个签到的同学\n奖励"+msg.coin+"乐币。请再接再厉!";
        builder.append(a);
        int nameindexstart = 2;
        int nameend = a.indexOf("\n成为今天第");
        int rankstart = nameend + "\n成为今天第".length();
        int rankend = a.indexOf("个签到的同学");
        int coinstart = a.indexOf("奖励") + "奖励".length();
        int coinend = a.indexOf("乐币");
        builder.setSpan(one, 0, a.indexOf("成为今天第"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 第一行用大号字体
        builder.setSpan(two, a.indexOf("\n成为今天第"), a.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFFFFF)), 0, a.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F2E825)), nameindexstart, nameend,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F2E825)), rankstart, rankend,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F2E825)), coinstart, coinend,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_A20855)), a.indexOf("。")+1,a.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private synchronized void upadateSignCountsBtn(String count){
        mShowRoomCoverView.updateSignCountsBtn(count);
    }
    private synchronized void upadateSignStatusBtn(boolean isSign){
        mShowRoomCoverView.updateSignStatusBtn(isSign);
    }

  /**
   * Off the private tab each call adds one; from the 100th message on the badge reads "99+". On
   * the private tab the count resets and the badge hides.
   */
  private void updatePrivateChatTabCorner() {
    if (mCurrentTabIndex != 1) {
      mPrivateMsgNum++;
      if (mPrivateMsgNum > 99) {
        mPrivateTabNumTextView.setText("99+");
      } else {
        mPrivateTabNumTextView.setText(String.valueOf(mPrivateMsgNum));
      }
      mPrivateTabNumTextView.setVisibility(View.VISIBLE);
    } else {
      mPrivateMsgNum = 0;
      mPrivateTabNumTextView.setVisibility(View.GONE);
    }
  }

  /**
   * Any login change reloads the current room, so roles, user id and socket use the new identity.
   */
  private Observer mLoginObserver = new Observer() {
    @Override
    public void update(Observable observable, Object data) {
      // 登陆后刷新当前房间的数据
      PPUserBean ppUserBean = (PPUserBean) data;
      initShowRoomData(mRoomId);
    }
  };

    /**
     * Following adds a push tag for the anchor and unfollowing removes it; both use tag type 1.
     */
    private void updateSubscribePushTag(boolean isSubjected, String masterId) {
        if (isSubjected) {
            PushInit.setTag(1, masterId);
        } else {
            PushInit.deleteTag(1, masterId);
        }

    }

  @Override
  public void requestAudienceList(int pageNo, int pageSize) {
    mMessageEngine.requestAudienceList(pageNo, pageSize);
  }


  /**
   * Maps a socket error code to a string resource; unknown codes and 101 share the generic text.
   * For 119 the server's own text wins when it is given.
   */
  private String getErrorMsgByMsgType(int msgType, String error) {
    String errorMsg = getString(R.string.mshow_room_socket_ERROR_ERROR);
    switch (msgType) {
      case 101:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_ERROR);
        break;
      case 102:
        errorMsg = getString(R.string.mshow_room_socket_DECODE_ERROR);
        break;
      case 106:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_AUTHORIZATIONFAILED);
        break;
      case 107:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_TOOMANYUSER);
        break;
      case 109:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_REFUES_CHAT);
        break;
      case 110:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_YOUKE_PINLV_CHAT);
        break;
      case 111:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_CT_EMPTY);
        break;
      case 112:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_CT_LENGTH_MAX_NEW);
        break;
      case 114:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_CT_LENGTH_MAX);
        break;
      case 115:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_RECIEVER_NULL);
        break;
      case 116:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_PRIVATE_CHAT_USER_CHECK);
        break;
      case 117:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_REVEIVER_CANNOT_PRIVATECHAT);
        break;
      case 118:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_YONGHU_PINLV_CHAT);
        break;
      case 119:
        if (TextUtils.isEmpty(error)) {
          errorMsg = getString(R.string.mshow_room_socket_ERROR_FORBIDDEN_VISITOR_SPEAK);
        } else {
          errorMsg = error;
        }
        break;
      case 123:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_EXIST_ENTER);
        break;
      case 124:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_KICKED);
        break;
      case 125:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_CANNOT_PUB_CHAT);
        break;
      case 126:
        errorMsg = getString(R.string.mshow_room_socket_ERROR_CHAT_ANY_USER_CANNOT);
        break;
      default:
        break;
    }
    return errorMsg;
  }

  /**
   * Queues a gift-track item and starts a worker only when none is running. A worker that found
   * the queue empty has cleared the flag, so the next call starts a fresh thread.
   */
  public void setGiftText(CharSequence text, Object gift) {
    ShowLiveMediaControllerAbs.GiftObject giftObj = new ShowLiveMediaControllerAbs.GiftObject();
    giftObj.text = text;
    giftObj.gift = gift;
    mGiftMsgQueue.add(giftObj);
    if (!mGiftThreadRunning) {
      mGiftThreadRunning = true;
      GiftMsgThread giftMsgThread = new GiftMsgThread();
      giftMsgThread.start();
    }
  }

  /**
   * True from dispatch until the track animation ends; the worker waits while it is set.
   */
  private boolean mGiftIsShow = false;
  private boolean mGiftThreadRunning = false;

  /**
   * Loops while the running flag is set. Whenever no gift is showing it polls the queue: it sends
   * one item to the main-thread handler, or ends when the queue is empty.
   */
  class GiftMsgThread extends Thread {
    @Override
    public void run() {
      this.setName("Gift_Show_Thread");
      while (mGiftThreadRunning) {
        if (!mGiftIsShow) {
          synchronized (mGiftMsgQueue) {
            ShowLiveMediaControllerAbs.GiftObject giftMsg = mGiftMsgQueue.poll();
            if (giftMsg != null) {
              mGiftIsShow = true;
              Message msg = mGiftMsgHandler.obtainMessage();
              msg.obj = giftMsg;
              mGiftMsgHandler.sendMessage(msg);
            } else {
              mGiftThreadRunning = false;
            }
          }
        }
      }
    }
  }

  /**
   * Runs on the main thread, so the view changes are allowed. The tag stores the gift object for
   * the tap handlers, and a fresh animation is loaded for each gift.
   */
  private Handler mGiftMsgHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      ShowLiveMediaControllerAbs.GiftObject gift = (ShowLiveMediaControllerAbs.GiftObject) msg.obj;
      Animation giftTrackTranslationAnimation = AnimationUtils.loadAnimation(mContext, R.anim.mshow_room_gift_track_anim);
      giftTrackTranslationAnimation.setAnimationListener(animationListener);
      ((HorizontalScrollView) mGiftView.getParent()).setVisibility(View.VISIBLE);
      mGiftView.setText(gift.text);
      mGiftView.setTag(gift.gift);
      mGiftView.setVisibility(View.VISIBLE);
      mGiftView.startAnimation(giftTrackTranslationAnimation);
    }
  };

  private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      // The flag is set when a gift is dispatched and again when the animation starts, which stops
      // the thread from dispatching the next gift until onAnimationEnd clears it.
      mGiftIsShow = true;
      mShowChatPublicView.scrollToBottom();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    // The track hides only when nothing is queued. Clearing the flag lets the worker send the next
    // gift.
    @Override
    public void onAnimationEnd(Animation animation) {
      if (mGiftMsgQueue.size() == 0) {
        mGiftView.setVisibility(View.INVISIBLE);
        ((HorizontalScrollView) mGiftView.getParent()).setVisibility(View.GONE);
      }
      mGiftIsShow = false;
    }
  };

  /**
   * Listens for phone state and outgoing calls at the highest priority; onDestroy unregisters it.
   */
  private void registerPhoneReceiver() {
    mBroadcastReceiver = new PhoneBroadcastReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.intent.action.PHONE_STATE");
    intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
    intentFilter.setPriority(Integer.MAX_VALUE);
    registerReceiver(mBroadcastReceiver, intentFilter);
  }

  private void unregisterPhoneReceiver() {
    unregisterReceiver(mBroadcastReceiver);
  }

  class PhoneBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.i(TAG, "[Broadcast]" + action);

      // A call stops a playing stream and marks it to restart in onResume; a stream that was not
      // playing is left alone.
      if (action.equals("android.intent.action.PHONE_STATE") || action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
        if (mShowLiveVideoView.isPlaying()) {
          mShowLiveVideoView.stopPlayback();
          isNeedStart = true;
        }
      }
    }
  }

}
