/*
 * Turns each room chat message into one styled line of text in a list row. bindView reuses or
 * inflates the row, stores the message on its TextView, and hands an empty builder to
 * buildChatMessage. buildChatMessage switches on the message type and appends coloured text,
 * clickable nicknames, badge images and gift icons through the small append helpers. A click on a
 * nickname reads the message back from the TextView tag and passes it to the listener given to the
 * constructor, flagged by whether the acting user or the target user was tapped.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.lib.afinal.bitmap.display.FinalBitmap;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.act.ShowRoomActivity;
import com.zenlanor.meinvshow.bean.message.EnterOrExitRoomMessage;
import com.zenlanor.meinvshow.bean.message.ForceExitMessage;
import com.zenlanor.meinvshow.bean.message.GiftMessage;
import com.zenlanor.meinvshow.bean.message.LiveFinishMessage;
import com.zenlanor.meinvshow.bean.message.LiveStartMessage;
import com.zenlanor.meinvshow.bean.message.LuckyGiftChatMessage;
import com.zenlanor.meinvshow.bean.message.OpenOrClosMmicrophoneMessage;
import com.zenlanor.meinvshow.bean.message.OpenOrClosePublicChatMessage;
import com.zenlanor.meinvshow.bean.message.RelieveSilenceMessage;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.meinvshow.bean.message.SetRoleMessage;
import com.zenlanor.meinvshow.bean.message.SilenceMessage;
import com.zenlanor.meinvshow.bean.message.SiteForbiddenIPMessage;
import com.zenlanor.meinvshow.bean.message.SpeakMessage;
import com.zenlanor.meinvshow.bean.message.SystemNoticeMessage;
import com.zenlanor.meinvshow.bean.message.UserUpgradeMessage;
import com.zenlanor.meinvshow.chat.FaceTextUtils;
import com.zenlanor.meinvshow.chat.MessageEngine;
import com.zenlanor.meinvshow.chat.NativeSourceUtils;

/**
 * Fills in the context, inflater and resources fields inherited from RoomChatAdapter; bindView and
 * buildChatMessage rely on all three being set before the first row is bound.
 */
public class RoomPublicChatListAdapter extends RoomChatAdapter {
	/**
	 * Receives every nickname click; if it is null, a tap on any clickable name fails.
	 */
	public MessageEngine.UserClickCallbackListener mUserClickListener;
	/**
	 * Caches the row's TextView in the row's tag, so a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView mMsgTextView;
	}
	public RoomPublicChatListAdapter(Context ctx,MessageEngine.UserClickCallbackListener userClickCallbackListener) {
		super();
		mCtx = ctx;
		mInflater = LayoutInflater.from(ctx);
		mResources = mCtx.getResources();
		mUserClickListener = userClickCallbackListener;
	}
	class UserNameClickableSpan extends ClickableSpan{
		/**
		 * Stored on creation, but onClick reports the message taken from the clicked view's tag
		 * instead.
		 */
		RoomMessage message;
		/**
		 * True for spans on the acting user's name and false for spans on the target user's name;
		 * passed unchanged to the listener.
		 */
		boolean ismaster;
		public UserNameClickableSpan(RoomMessage data,boolean isMaster) {
			super();
			this.ismaster = isMaster;
			this.message = data;
		}
		/**
		 * Leaves out the super call, so the link colour is never applied and the
		 * ForegroundColorSpan on the same range sets the name's colour; only the underline is
		 * turned off.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			// This works only because bindView stores the row's message as the TextView tag before
			// the text is set.
			RoomMessage message = (RoomMessage) widget.getTag();
			mUserClickListener.onUserClick(message, ismaster);
		}
	}
	/**
	 * Follows the usual convertView reuse. The TextView tag carries the message for click
	 * handling, while the row's own tag carries the holder.
	 */
	@Override
	protected View bindView(RoomMessage data, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if( convertView == null ){
			// Inflated without a parent, so the layout's root layout parameters are not applied to
			// the row.
			convertView = mInflater.inflate(R.layout.mshow_room_public_chat_listview_adapter, null);
			holder = new ViewHolder();
			holder.mMsgTextView = (TextView) convertView.findViewById(R.id.chat_msg_textview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans on
		// the nicknames.
		holder.mMsgTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// Must be set on every bind, because a reused row still carries the previous message until
		// it is replaced here.
		holder.mMsgTextView.setTag(data);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		buildChatMessage(data, builder);
		// The builder stays empty when the message type matches no case below, and the row then
		// shows the fixed fallback text.
		if( builder.length() > 0 ){
			holder.mMsgTextView.setText(builder);
		}else{
			holder.mMsgTextView.setText(("@@@@@@@@@@@@@@@@@@@@@"));
		}
		return convertView;
	}

	/**
	 * 构造聊天消息字符串
	 * 
	 * @param message
	 * @param sb
	 */
	private void buildChatMessage(RoomMessage message, SpannableStringBuilder sb) {
		// A fresh set of spans is created on every call, because one span object can cover only
		// one range in a Spannable; setting it again moves it.
		ForegroundColorSpan timeColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.color_A4A4A4));

		ForegroundColorSpan masterNickColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.color_63ACFF));

		ForegroundColorSpan toMasterNickColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.color_63ACFF));

		ForegroundColorSpan redColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.color_EC7218));

		ForegroundColorSpan contentColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.color_48423C));
		
		ForegroundColorSpan selfSpeakContentColorSpan = new ForegroundColorSpan(mResources.getColor(R.color.color_05C2C2));
		
		// Created per message; both spans report the message from the view tag, and they differ
		// only in the isMaster flag.
		UserNameClickableSpan toMasterClick = new UserNameClickableSpan(message,false);
		
		UserNameClickableSpan masterClick = new UserNameClickableSpan(message,true);
		
		switch (message.mMsgType) {
		case ENTER_OR_EXIT:
			EnterOrExitRoomMessage enterOrExitRoomMessage = (EnterOrExitRoomMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			// A hidden user gets a fixed anonymous line with no badges and no clickable name.
			if(enterOrExitRoomMessage.user.hidden == 1) { //隐身用户“哔”进入房间
				appendSpanContent("一个身影 \"哔\" 的闪入了演艺厅", sb, redColorSpan);
			}else if(enterOrExitRoomMessage.enterEffect != null && !enterOrExitRoomMessage.enterEffect.equals("0") && (enterOrExitRoomMessage.enterEffectTip != null && !enterOrExitRoomMessage.enterEffectTip.equals(""))){				
				appendClickSpanContent(enterOrExitRoomMessage.enterEffectTip, sb, masterNickColorSpan, masterClick);
			}else{								
				// Badge images are appended before the nickname, so they appear to its left.
				setUserProperties(sb, enterOrExitRoomMessage.user.vipType, enterOrExitRoomMessage.user.masterId, enterOrExitRoomMessage.user.fanLevel, enterOrExitRoomMessage.user.agent, enterOrExitRoomMessage.user.userType);
				appendClickSpanContent(message.masterNick, sb, masterNickColorSpan, masterClick);
				appendSpanContent(" 进入演艺厅", sb, contentColorSpan);
			}
			break;
		// The line reads: time, sender badges, sender name, 向, recipient name, 送, icons, gift
		// name, and the count.
		case GIFT:
			GiftMessage giftMessage = (GiftMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			setUserProperties(sb, giftMessage.gift.vipType, String.valueOf(giftMessage.gift.userId), giftMessage.gift.fanLevel, giftMessage.gift.agent, giftMessage.gift.userType);
			// 用户名
			appendSpanContent(giftMessage.gift.userName, sb, masterNickColorSpan);
			// 向
			sb.append(" 向 ");
			// 目标用户名
			appendSpanContent(giftMessage.gift.toUserName, sb, toMasterNickColorSpan);
			// 送
			sb.append(" 送 ");
			// At most 15 icons are drawn, while the text further down shows the real count. A
			// giftCount of 40 gives 15 icons followed by "共 40 个".
			int giftcount = 0;
			if( giftMessage.gift.giftCount > 15 ){
				giftcount = 15;
			}else{
				giftcount = giftMessage.gift.giftCount;
			}
			// The icon is taken only from the disk cache; on a miss, no placeholders or icons are
			// added and only the text follows.
			Bitmap bitmap = FinalBitmap.getInstance(mCtx).getBitmapFromDiskCache(giftMessage.gift.giftIcon);
			if( bitmap != null ){
				Matrix matrix = new Matrix();
				// Density below 2 scales by 0.4, otherwise by 0.7. A 100×100 icon becomes 40×40 at
				// density 1.5 and 70×70 at density 3.
				if(ShowRoomActivity.screenDentiy < 2){
					matrix.postScale(0.4f, 0.4f); // 长和宽放大缩小的比例
				}else{
					matrix.postScale(0.7f, 0.7f);
				}
				// One scaled bitmap is shared by all the ImageSpans for this message.
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix,true);
				// Every placeholder is appended before any span is set, so the offsets in the
				// second loop count back from a fixed end.
				for( int i = 0 ; i < giftcount; i++ ){
					sb.append("$");
				}
				for( int i = 0 ; i < giftcount; i++ ){
					ImageSpan giftImgSpan = new ImageSpan(mCtx, resizeBmp);
					if( giftImgSpan != null )
					{
						// Each pass moves back by one placeholder, so after N passes each of the N
						// trailing "$" placeholders carries exactly one ImageSpan of the scaled
						// gift icon. With giftCount 3 the builder ends in "$$$", and each span
						// covers a single one of those characters.
						sb.setSpan(giftImgSpan, sb.length() - i - 1, sb.length() - i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			appendSpanContent(giftMessage.gift.giftName, sb, contentColorSpan);
			sb.append(" ,共 ");
			// The uncapped count is used here, so the total is right even when fewer icons are
			// drawn.
			appendSpanContent(String.valueOf(giftMessage.gift.giftCount), sb, contentColorSpan);
			sb.append(" 个  ");
			break;
		case SYSTEM_NOTICE:
			SystemNoticeMessage systemNoticeMsg = (SystemNoticeMessage) message;
			// The only case with no timestamp; the whole notice is one red span.
			appendSpanContent("系统公告：" + systemNoticeMsg.mes, sb, redColorSpan);
			break;
		case SITE_FORBIDDEN_IP:
			SiteForbiddenIPMessage siteForbiddenIPMessage = (SiteForbiddenIPMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			//用户名
			appendClickSpanContent(siteForbiddenIPMessage.currentNickname, sb, masterNickColorSpan, masterClick);
			sb.append(" 将 ");
			// 目标用户名
			appendClickSpanContent(siteForbiddenIPMessage.targetNickname, sb, toMasterNickColorSpan,toMasterClick);
			appendSpanContent(" 封全站IP", sb, redColorSpan);
			break;
		// Type 10 adds "name : ", and type 11 adds "name 对 name 说: ". Any other type shows only
		// the content after the badges.
		case SPEAK:
			SpeakMessage speakMessage = (SpeakMessage) message;
			// 时间
			appendSpanContent(speakMessage.timestamp + " ", sb, timeColorSpan);
			// The user type comes from the message itself, while the other badge values come from
			// userInfo.
			setUserProperties(sb, speakMessage.userInfo.vipType, speakMessage.userInfo.masterId, speakMessage.userInfo.fanLevel, speakMessage.userInfo.agent, speakMessage.userType);
			if( speakMessage.type == 10 ){	//公屏消息 name: 说
				appendClickSpanContent(message.masterNick, sb, masterNickColorSpan,masterClick);
				sb.append(" : ");
			}else if( speakMessage.type == 11 ){	//私聊消息 name 对 name 说
				// 用户名
				appendClickSpanContent(message.masterNick, sb, masterNickColorSpan,masterClick);
				sb.append(" 对 ");
				appendClickSpanContent(message.toMasterNick, sb, toMasterNickColorSpan,toMasterClick);
				sb.append(" 说: ");
			}
			// The raw content goes through FaceTextUtils, so the appended text may already carry
			// its own spans before the colour span is added on top.
			SpannableString spannableString = FaceTextUtils.toSpannableString(mCtx, message.ct);
			// Messages whose sender passes checkMySelf get their own content colour.
			if(checkMySelf(message.masterId)){
				appendSpanContent(spannableString, sb, selfSpeakContentColorSpan);
			}else{
				appendSpanContent(spannableString, sb, contentColorSpan);
			}
			break;
		case FORCE_EXIT:
			ForceExitMessage forceExitMessage = (ForceExitMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			// Both the acting user and the kicked user get their own badges, each set placed just
			// before that user's name.
			setUserProperties(sb, forceExitMessage.userInfo.vipType, forceExitMessage.userInfo.masterId, forceExitMessage.userInfo.fanLevel, forceExitMessage.userInfo.agent, forceExitMessage.userInfo.userType);
			appendClickSpanContent(forceExitMessage.masterNick, sb, masterNickColorSpan,masterClick);
			sb.append(" 将 ");
			setUserProperties(sb, forceExitMessage.toUserInfo.vipType, forceExitMessage.toUserInfo.masterId, forceExitMessage.toUserInfo.fanLevel, forceExitMessage.toUserInfo.agent,forceExitMessage.toUserInfo.userType);
			appendClickSpanContent(forceExitMessage.toMasterNick, sb, toMasterNickColorSpan,toMasterClick);
			appendSpanContent(" 踢出1小时", sb, redColorSpan);
			break;
		case SILENCE:
			SilenceMessage silenceMessage = (SilenceMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			// Badges are skipped when the user info is missing, while the names are still
			// appended.
			if( silenceMessage.userInfo != null ){
				setUserProperties(sb, silenceMessage.userInfo.vipType, silenceMessage.userInfo.masterId, silenceMessage.userInfo.fanLevel, silenceMessage.userInfo.agent, silenceMessage.userInfo.userType);
			}
			// The current user appears as a plain, non-clickable "你".
			if(checkMySelf(silenceMessage.masterId)){
				appendSpanContent("你", sb, masterNickColorSpan);
			}else{
				appendClickSpanContent(silenceMessage.masterNick, sb, masterNickColorSpan,masterClick);
			}
			sb.append(" 将 ");
			if( silenceMessage.toUserInfo != null ){
				setUserProperties(sb, silenceMessage.toUserInfo.vipType, silenceMessage.toUserInfo.masterId, silenceMessage.toUserInfo.fanLevel, silenceMessage.toUserInfo.agent, silenceMessage.toUserInfo.userType);
			}
			appendClickSpanContent(silenceMessage.toMasterNick, sb, toMasterNickColorSpan,toMasterClick);
			appendSpanContent(" 禁言5分钟", sb, redColorSpan);
			break;
		case LIVE_FINISH:
			LiveFinishMessage liveFinishMsg = (LiveFinishMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			// With no nickname, the line is just the timestamp and " 结束直播".
			if( liveFinishMsg.nickName != null ){
				appendClickSpanContent(liveFinishMsg.nickName, sb, masterNickColorSpan,masterClick);
			}
			appendSpanContent(" 结束直播", sb, redColorSpan);
			break;
		case LIVE_START:
			LiveStartMessage liveStartMsg = (LiveStartMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			appendClickSpanContent(liveStartMsg.nickName, sb, masterNickColorSpan,masterClick);
			appendSpanContent(" 开始直播", sb, redColorSpan);
			break;
		case OPEN_OR_CLOSE_PUBLIC_CHAT:
			OpenOrClosePublicChatMessage openOrClosePublicChatMessage = (OpenOrClosePublicChatMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			appendClickSpanContent(openOrClosePublicChatMessage.userName, sb, masterNickColorSpan,masterClick);
			// Flag 1 means opened; any other value is shown as closed.
			if( openOrClosePublicChatMessage.flag == 1 ){
				appendSpanContent(" 开启了房间公聊!", sb, redColorSpan);
			}else{
				appendSpanContent(" 关闭了房间公聊!", sb, redColorSpan);
			}
			break;
		case RELIEVE_SILENCE:
			RelieveSilenceMessage relieveSilenceMessage = (RelieveSilenceMessage) message;
			// 时间
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			setUserProperties(sb, relieveSilenceMessage.userInfo.vipType, relieveSilenceMessage.userInfo.masterId, relieveSilenceMessage.userInfo.fanLevel, relieveSilenceMessage.userInfo.agent, relieveSilenceMessage.userInfo.userType);
			appendClickSpanContent(relieveSilenceMessage.masterNick, sb, masterNickColorSpan,masterClick);
			sb.append(" 将 ");
			setUserProperties(sb, relieveSilenceMessage.toUserInfo.vipType, relieveSilenceMessage.toUserInfo.masterId, relieveSilenceMessage.toUserInfo.fanLevel, relieveSilenceMessage.toUserInfo.agent, relieveSilenceMessage.toUserInfo.userType);
			appendClickSpanContent(relieveSilenceMessage.toMasterNick, sb, toMasterNickColorSpan,toMasterClick);
			appendSpanContent(" 撤销禁言", sb, redColorSpan);
			break;
		// The line reads: operator badges and name, 将, target badges and name, then the role text.
		case SET_ROLE: // 设置角色，或者取消房主、管理员等
			SetRoleMessage setRoleMsg = (SetRoleMessage) message;
			appendSpanContent(setRoleMsg.timestamp + " ", sb, timeColorSpan);

			// 操作者 vip、等级、名字
			setUserProperties(sb, setRoleMsg.operatorUserInfo.vipType, setRoleMsg.operatorUserInfo.masterId,
					setRoleMsg.operatorUserInfo.fanLevel, setRoleMsg.operatorUserInfo.agent,
					setRoleMsg.operatorUserInfo.userType);
			appendClickSpanContent(setRoleMsg.operatorUserInfo.masterNick, sb, masterNickColorSpan,masterClick);
			sb.append(" 将 ");

			// 目标 vip、等级、名字
			setUserProperties(sb, setRoleMsg.targetUserInfo.vipType, setRoleMsg.targetUserInfo.masterId,
					setRoleMsg.targetUserInfo.fanLevel, setRoleMsg.targetUserInfo.agent,
					setRoleMsg.targetUserInfo.userType);
			appendClickSpanContent(setRoleMsg.targetUserInfo.masterNick, sb, toMasterNickColorSpan,toMasterClick);

			// Role values 1 to 4 index this array after subtracting one: role 3 with type 1 gives
			// " 设置为房间主播".
			String[] role = { "房主", "副房主", "主播", "管理员" };
			String roleTxt = null;
			// Type 1 grants the role; every other type is shown as a revocation.
			if (setRoleMsg.type == 1) {
				roleTxt = String.format(" 设置为房间%1$s", role[setRoleMsg.role - 1]);
			} else {
				roleTxt = String.format(" 撤消了房间%1$s资格", role[setRoleMsg.role - 1]);
			}

			if (!TextUtils.isEmpty(roleTxt))
				appendSpanContent(roleTxt, sb, redColorSpan);
			break;
		case USER_UPGRADE : // 用户升级信息
			UserUpgradeMessage userUpgradeMsg = (UserUpgradeMessage) message;
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			appendSpanContent("系统消息:恭喜 ", sb, redColorSpan);
			appendClickSpanContent(userUpgradeMsg.userName, sb, masterNickColorSpan,masterClick);
			// Type 2 uses the master level images and type 3 the fan level images; any other type
			// stops after the name.
			if(userUpgradeMsg.type ==2){ //主播升级
				appendSpanContent(" 的主播等级升至 ", sb, redColorSpan);
				int masterLevel = userUpgradeMsg.level;
				int resid = NativeSourceUtils.getResByMasterlevel(masterLevel);
				// The resource id chosen for the level is decoded fresh on every bind.
				Bitmap masterLevelBitmap = BitmapFactory.decodeResource(mResources, resid, new BitmapFactory.Options());
				ImageSpan masterLevelSpan = new ImageSpan(mCtx,masterLevelBitmap);
				// The badge covers the last character appended, the trailing space of the text
				// before it, so the image takes that space's place.
				sb.setSpan(masterLevelSpan, sb.length()-1, sb.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
			}else if(userUpgradeMsg.type ==3){
				appendSpanContent(" 的财富等级升至 ", sb, redColorSpan);
				int fanLevel = userUpgradeMsg.level;
				int resid = NativeSourceUtils.getResByFanlevel(fanLevel);
				Bitmap rank = BitmapFactory.decodeResource(mResources, resid, new BitmapFactory.Options());
				ImageSpan fanLevelSpan = new ImageSpan(mCtx,rank);
				sb.setSpan(fanLevelSpan, sb.length()-1, sb.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
			}
			break;
		case OPEN_OR_CLOSE_MMICROPHONE :
			OpenOrClosMmicrophoneMessage openOrCloseMmicrophoneMsg = (OpenOrClosMmicrophoneMessage) message;
			appendSpanContent(message.timestamp + " ", sb, timeColorSpan);
			appendClickSpanContent(openOrCloseMmicrophoneMsg.opUser.masterNick, sb, masterNickColorSpan,masterClick);
			if( openOrCloseMmicrophoneMsg.isMute == 1 ){
				appendSpanContent(" 关闭了麦上声音", sb, redColorSpan);
			}else{
				appendSpanContent(" 打开了麦上声音", sb, redColorSpan);
			}
			break;
		// Unlike the other cases, this one uses its own colours and creates a new span for each
		// purple segment, because a reused span would move to the newest range.
		case LUCKY_GIFT_CHAT :
			ForegroundColorSpan contentChartcolor = new ForegroundColorSpan(mResources.getColor(R.color.color_4D5155));
			
			ForegroundColorSpan openBoxcolor = new ForegroundColorSpan(mResources.getColor(R.color.color_E97F05));
			
			ForegroundColorSpan highlightChartcolor = new ForegroundColorSpan(mResources.getColor(R.color.color_E97F05));
			
			LuckyGiftChatMessage luckyGiftChatMessage = (LuckyGiftChatMessage) message;
			appendSpanContent(luckyGiftChatMessage.timestamp + " ", sb, timeColorSpan);
			appendSpanContent("恭喜 ", sb, new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			appendSpanContent(luckyGiftChatMessage.nickName + " ", sb, masterNickColorSpan);
			appendSpanContent(" 送出的 ", sb, new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			appendSpanContent(luckyGiftChatMessage.giftName, sb, contentChartcolor);
			// The same disk-cache lookup and density scaling as in the gift case, but exactly one
			// placeholder and one icon are added on a hit.
			Bitmap bitmap2 = FinalBitmap.getInstance(mCtx).getBitmapFromDiskCache(luckyGiftChatMessage.giftIcon);
			if( bitmap2 != null ){
				Matrix matrix = new Matrix();
				if(ShowRoomActivity.screenDentiy < 2){
					matrix.postScale(0.4f, 0.4f); // 长和宽放大缩小的比例
				}else{
					matrix.postScale(0.7f, 0.7f); // 长和宽放大缩小的比例
				}
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap2, 0, 0,bitmap2.getWidth(), bitmap2.getHeight(), matrix,true);
				sb.append("$");
				ImageSpan giftImgSpan = new ImageSpan(mCtx, resizeBmp);
				if( giftImgSpan != null )
				{
					sb.setSpan(giftImgSpan, sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			appendSpanContent(" 有", sb, new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			appendSpanContent(luckyGiftChatMessage.hitGiftCount + "", sb, highlightChartcolor);
			appendSpanContent("个中奖啦！共获得", sb, new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			// The reward is the gift price times the total return count: price 10 with 5 returned
			// shows "50".
			appendSpanContent((luckyGiftChatMessage.giftPrice * luckyGiftChatMessage.totalReturnGiftCount) + "", sb, openBoxcolor);
			appendSpanContent("个乐币奖励！", sb, new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			break;
		}
	}
	
	/**
	 * The colour covers exactly the text just appended, found by counting back content.length()
	 * from the new end. EXCLUSIVE_EXCLUSIVE keeps later appends from taking on the colour.
	 */
	private void appendSpanContent(String content, SpannableStringBuilder sb, ForegroundColorSpan colorSpan) {
		sb.append(content);
		sb.setSpan(colorSpan, sb.length() - content.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Same as the String form, but any spans already inside the content, such as those added by
	 * FaceTextUtils, are kept.
	 */
	private void appendSpanContent(SpannableString content, SpannableStringBuilder sb, ForegroundColorSpan colorSpan) {
		sb.append(content);
		sb.setSpan(colorSpan, sb.length() - content.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Both spans cover the same range, so the tappable area matches the coloured name exactly.
	 */
	private void appendClickSpanContent(String content, SpannableStringBuilder sb, ForegroundColorSpan colorSpan,UserNameClickableSpan clickSpan){
		sb.append(content);
		sb.setSpan(colorSpan, sb.length() - content.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(clickSpan, sb.length() - content.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Appends four badge spans in a fixed order (vip, fan level, agent, user type) through the
	 * inherited setters, all at the builder's current end.
	 */
	private void setUserProperties(SpannableStringBuilder sb,int vipType,String masterId,int fanLevel,int agent,int userType){
		setUserVipImgSpn(vipType, sb);
		setUserFanLevelImgSpn(masterId, fanLevel, sb);
		setUserAgentImgSpan(agent, sb);
		setUserTypeImgSpan(userType, sb);
	}
}
