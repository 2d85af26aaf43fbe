/*
 * Renders room chat messages as single styled lines for a list. bindView reuses a holder-backed
 * TextView, asks buildChatMessage to fill a fresh SpannableStringBuilder, and shows the result.
 * buildChatMessage switches on the message type and lays out gift, lucky-gift, speak, role-change
 * and level-up lines from colored text, icon ImageSpans and clickable names. The TextView's tag
 * holds the bound message. A clicked name span reads it back and hands it to the listener given at
 * construction, with a flag telling whether the speaker or the addressee was clicked.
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
import com.zenlanor.meinvshow.bean.LuckyGiftCount;
import com.zenlanor.meinvshow.bean.message.GiftMessage;
import com.zenlanor.meinvshow.bean.message.LuckyGiftChatMessage;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.meinvshow.bean.message.SetRoleMessage;
import com.zenlanor.meinvshow.bean.message.SpeakMessage;
import com.zenlanor.meinvshow.bean.message.UserUpgradeMessage;
import com.zenlanor.meinvshow.chat.FaceTextUtils;
import com.zenlanor.meinvshow.chat.MessageEngine;
import com.zenlanor.meinvshow.chat.NativeSourceUtils;

/**
 * Adapter that fills one TextView per row from a RoomMessage. Row inflation and holder caching
 * happen here, while helpers such as checkMySelf and the badge setters come from RoomChatAdapter.
 */
public class RoomPrivateChatListAdapter extends RoomChatAdapter {
	/**
	 * Receives name clicks from UserNameClickableSpan. The spans call it without a null check, so
	 * it must be set whenever names can be clicked.
	 */
	public MessageEngine.UserClickCallbackListener mUserClickListener;

	/**
	 * Fills the context, inflater and resources fields inherited from the parent adapter.
	 * buildChatMessage reads mResources and mCtx on every bind, so they must be set before the
	 * list is shown.
	 */
	public RoomPrivateChatListAdapter(Context c,
			MessageEngine.UserClickCallbackListener listener) {
		super();
		this.mCtx = c;
		this.mInflater = LayoutInflater.from(mCtx);
		mResources = mCtx.getResources();
		mUserClickListener = listener;
	}

	@Override
	protected View bindView(RoomMessage data, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and tags a holder only for a fresh row; recycled rows reuse the cached TextView
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.mshow_room_public_chat_listview_adapter, null);
			holder = new ViewHolder();
			holder.mMsgTextView = (TextView) convertView
					.findViewById(R.id.chat_msg_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpan
		// names.
		holder.mMsgTextView.setMovementMethod(LinkMovementMethod.getInstance());
		// The span click handler reads the message back from this tag, so it must be reset on
		// every bind to match the recycled row's new data.
		holder.mMsgTextView.setTag(data);

		// A new builder per bind means it starts empty, which lets the SET_ROLE and USER_UPGRADE
		// branches color the timestamp from index 0.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		buildChatMessage(data, sb);
		// An empty builder falls back to the fixed string. This happens, for example, with a SPEAK
		// message whose type is not 12 or with an unhandled message type.
		if (sb.length() > 0) {
			holder.mMsgTextView.setText(sb);
		} else {
			holder.mMsgTextView.setText("@@@@@@@@@@@@@@@@@@@@@");
		}
		return convertView;
	}

	/**
	 * Caches the row's TextView in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mMsgTextView;
	}

	/**
	 * This appends one chat line for data into sb, and the layout depends on the message type.
	 * Most spans are built per call because a span object can be attached only once per builder.
	 */
	private void buildChatMessage(RoomMessage data, SpannableStringBuilder sb) {
		ForegroundColorSpan timeStampSpan = new ForegroundColorSpan(
				mResources.getColor(R.color.color_63ACFF));
		ForegroundColorSpan userMasterNameSpan = new ForegroundColorSpan(
				mResources.getColor(R.color.color_63ACFF));
		ForegroundColorSpan userMasterToMasterNameSpan = new ForegroundColorSpan(
				mResources.getColor(R.color.color_63ACFF));
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				mResources.getColor(R.color.color_EC7218));

		ForegroundColorSpan colorSpan4 = new ForegroundColorSpan(
				mResources.getColor(R.color.color_EC7218));
		ForegroundColorSpan contentColorSpan = new ForegroundColorSpan(
				mResources.getColor(R.color.color_FFFFFF));
		ForegroundColorSpan selfMessageContentSpan = new ForegroundColorSpan(
				mResources.getColor(R.color.color_05C2C2));

		// Both spans wrap the same message. The true flag marks the speaker name and false the
		// addressee, and onClick passes this flag to the listener.
		UserNameClickableSpan userSpan = new UserNameClickableSpan(data, false);
		UserNameClickableSpan masterSpan = new UserNameClickableSpan(data, true);
		String tmpStr = null;
		switch (data.mMsgType) {
		case GIFT:
			GiftMessage giftMsg = (GiftMessage) data;
			// The timestamp and its trailing space are colored together as one range.
			appendSpanContent(giftMsg.timestamp + " ", sb, timeStampSpan);
			// userVipImgSpan
			setUserProperties(sb, giftMsg.gift.vipType,
					String.valueOf(giftMsg.gift.userId), giftMsg.gift.fanLevel,
					giftMsg.gift.agent, giftMsg.gift.userType);

			// userNickName
			tmpStr = checkMySelf(String.valueOf(giftMsg.gift.userId)) ? "您"
					: giftMsg.gift.userName;
			appendSpanContent(tmpStr, sb, userMasterNameSpan);

			// toUserNickName
			sb.append(" 向 ");
			// The current user's own id is replaced by a second-person label on either side of the
			// gift.
			tmpStr = checkMySelf(String.valueOf(giftMsg.gift.toUserId)) ? "您"
					: giftMsg.gift.toUserName;
			appendSpanContent(tmpStr, sb, userMasterToMasterNameSpan);
			sb.append(" 送 ");

			// giftSpan
			int count = 0;
			// Icons are capped at 15 while the numeric count below shows the full value: giftCount
			// 20 draws 15 icons and prints 20.
			if (giftMsg.gift.giftCount > 15) {
				count = 15;
			} else {
				count = giftMsg.gift.giftCount;
			}
			// Only an icon already in the disk cache is drawn. On a cache miss no placeholders are
			// added, and the line goes straight to the gift name.
			Bitmap orimap = FinalBitmap.getInstance(mCtx).getBitmapFromDiskCache(giftMsg.gift.giftIcon);
			if (orimap != null) {
				Matrix matrix = new Matrix();
				// Lower-density screens get a smaller icon: a 100x100 cached icon becomes 40x40
				// when screenDentiy is below 2, otherwise 70x70.
				if (ShowRoomActivity.screenDentiy < 2) {
					matrix.postScale(0.4f, 0.4f);
				} else {
					matrix.postScale(0.7f, 0.7f);
				}

				Bitmap bitmap = Bitmap.createBitmap(orimap, 0, 0,
						orimap.getWidth(), orimap.getHeight(), matrix, true);

				// Appends count placeholder characters first. Each ImageSpan then covers one of
				// them from the end backwards: i=0 takes the last character and i=1 the one before
				// it, so all count characters show the same scaled bitmap.
				for (int i = 0; i < count; i++) {
					sb.append("$");
				}

				for (int i = 0; i < count; i++) {
					ImageSpan imgSpan = new ImageSpan(mCtx, bitmap);
					if (imgSpan != null) {
						sb.setSpan(imgSpan, sb.length() - (i + 1), sb.length() - i,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			// giftName
			appendSpanContent(giftMsg.gift.giftName, sb, contentColorSpan);

			// giftCount
			sb.append(" ,共 ");
			appendSpanContent(String.valueOf(giftMsg.gift.giftCount), sb,
					contentColorSpan);
			sb.append(" 个  ");
			break;
		case LUCKY_GIFT_CHAT:
			ForegroundColorSpan heise = new ForegroundColorSpan(mResources.getColor(R.color.color_4D5155));
			LuckyGiftChatMessage luckMsg = (LuckyGiftChatMessage) data;
			appendSpanContent(luckMsg.timestamp + " ", sb, timeStampSpan);
			appendSpanContent("恭喜您送出的 ", sb,
					new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			appendSpanContent(luckMsg.giftName, sb, heise);
			// icon
			Bitmap bm = FinalBitmap.getInstance(mCtx).getBitmapFromDiskCache(luckMsg.giftIcon);
			if (bm != null) {
				Matrix matrix = new Matrix();
				if (ShowRoomActivity.screenDentiy < 2) {
					matrix.postScale(0.4f, 0.4f);
				} else {
					matrix.postScale(0.7f, 0.7f);
				}

				Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix, true);
				sb.append("$");
				ImageSpan imgSpan = new ImageSpan(mCtx, bitmap);
				if (imgSpan != null) {
					sb.setSpan(imgSpan, sb.length() - 1, sb.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			appendSpanContent(" 有", sb,
					new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			appendSpanContent(String.valueOf(luckMsg.hitGiftCount), sb,
					new ForegroundColorSpan(mResources.getColor(R.color.color_E97F05)));
			appendSpanContent("个中奖啦！", sb,
					new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));

			// Each hit entry prints its multiplier, then its count. The last entry ends with a
			// full stop and earlier ones with a comma, and an empty list prints nothing here.
			for (int i = 0; i < luckMsg.hitResult.size(); i++) {
				LuckyGiftCount luckyGiftCount = luckMsg.hitResult.get(i);
				appendSpanContent(String.valueOf(luckyGiftCount.giftNum), sb,
						new ForegroundColorSpan(mResources.getColor(R.color.color_E97F05)));
				appendSpanContent("倍奖励", sb,
						new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
				appendSpanContent(String.valueOf(luckyGiftCount.count), sb,
						new ForegroundColorSpan(mResources.getColor(R.color.color_E97F05)));
				if (i == (luckMsg.hitResult.size() - 1)) {
					appendSpanContent("个.", sb,
							new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
				} else {
					appendSpanContent("个，", sb,
							new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
				}

			}

			appendSpanContent("共获得", sb,
					new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));
			// The total reward is giftPrice times totalReturnGiftCount; for example, price 10 and
			// 3 returned gifts show 30.
			appendSpanContent(
					String.valueOf(luckMsg.giftPrice
							* luckMsg.totalReturnGiftCount), sb,
					new ForegroundColorSpan(mResources.getColor(R.color.color_E97F05)));
			appendSpanContent("个乐币奖励！", sb,
					new ForegroundColorSpan(mResources.getColor(R.color.color_BB32D8)));

			break;

		case SPEAK:
			SpeakMessage speakMsg = (SpeakMessage) data;
			// Only speak messages with type 12 are rendered. Others leave the builder empty and
			// hit the fallback in bindView.
			if (speakMsg.type != 12) {
				break;
			}

			appendSpanContent(data.timestamp + " ", sb, timeStampSpan);

			setUserVipImgSpn(speakMsg.userInfo.vipType, sb);

			setUserFanLevelImgSpn(speakMsg.userInfo.masterId,
					speakMsg.userInfo.fanLevel, sb);

			setUserAgentImgSpan(speakMsg.userInfo.agent, sb);

			setUserTypeImgSpan(speakMsg.userType, sb);

			// The current user is shown with a first-person label instead of the nick. That label
			// gets no click span, so no click is raised for the user's own name.
			tmpStr = checkMySelf(speakMsg.masterId) ? "我" : speakMsg.masterNick;

			// When the speaker is not the current user, the name is appended with a clickable
			// span; otherwise it is appended plain.
			if (!checkMySelf(speakMsg.masterId)) {
				appendClickSpanContent(tmpStr, sb, userMasterNameSpan,
						masterSpan);
			} else {
				appendSpanContent(tmpStr, sb, userMasterNameSpan);
			}

			sb.append(" 对 ");
			tmpStr = checkMySelf(speakMsg.toMasterId) ? "我"
					: speakMsg.toMasterNick;

			// The addressee follows the same rule but uses userSpan, whose false flag tells the
			// listener the addressee was clicked.
			if (!checkMySelf(speakMsg.toMasterId)) {
				appendClickSpanContent(tmpStr, sb,
						userMasterToMasterNameSpan, userSpan);
			} else {
				appendSpanContent(tmpStr, sb, userMasterToMasterNameSpan);
			}

			sb.append(" 说: ");

			// Message text goes through FaceTextUtils before appending. The color then covers the
			// final ct.length() characters, using the self color when the current user spoke.
			sb.append(FaceTextUtils.toSpannableString(mCtx, data.ct));
			if (checkMySelf(speakMsg.masterId)) {
				sb.setSpan(selfMessageContentSpan,
						sb.length() - speakMsg.ct.length(), sb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				sb.setSpan(contentColorSpan, sb.length() - speakMsg.ct.length(),
						sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			break;
		case SET_ROLE:
			SetRoleMessage role = (SetRoleMessage) data;
			sb.append(role.timestamp + " ");
			// Starting the timestamp color at 0 relies on the builder being fresh from bindView;
			// the trailing space stays uncolored.
			sb.setSpan(timeStampSpan, 0, role.timestamp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			setUserVipImgSpn(role.operatorUserInfo.vipType, sb);
			setUserFanLevelImgSpn(role.operatorUserInfo.masterId,
					role.operatorUserInfo.fanLevel, sb);
			setUserAgentImgSpan(role.operatorUserInfo.agent, sb);
			setUserTypeImgSpan(role.operatorUserInfo.userType, sb);
			// The operator's nick is always shown as-is, unlike the target below, which switches
			// to a second-person label for the current user.
			sb.append(role.operatorUserInfo.masterNick);
			sb.setSpan(userMasterNameSpan, sb.length()
					- role.operatorUserInfo.masterNick.length(), sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(" 将 ");

			setUserVipImgSpn(role.targetUserInfo.vipType, sb);
			setUserVipImgSpn(role.targetUserInfo.vipType, sb);
			setUserFanLevelImgSpn(role.targetUserInfo.masterId,
					role.targetUserInfo.fanLevel, sb);
			setUserAgentImgSpan(role.targetUserInfo.agent, sb);
			setUserTypeImgSpan(role.targetUserInfo.userType, sb);

			String tmp = checkMySelf(role.targetUserInfo.masterId) ? "您"
					: role.targetUserInfo.masterNick;
			sb.append(tmp);
			sb.setSpan(userMasterToMasterNameSpan, sb.length() - tmp.length(),
					sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			String needshowText = "";
			// role picks the title, and type 1 chooses the "set as" wording while any other type
			// chooses the "revoked" wording. A role outside 1 to 4 leaves needshowText empty.
			switch (role.role) {
			case 1:
				if (role.type == 1) {
					needshowText = " 设置为房间房主";
				} else {
					needshowText = " 撤消了房间房主资格";
				}
				break;
			case 2:
				if (role.type == 1) {
					needshowText = " 设置为房间副房主";
				} else {
					needshowText = " 撤消了房间副房主资格";
				}
				break;
			case 3:
				if (role.type == 1) {
					needshowText = " 设置为房间主播";
				} else {
					needshowText = " 撤消了房间主播资格";
				}
				break;
			case 4:
				if (role.type == 1) {
					needshowText = " 设置为房间管理员";
				} else {
					needshowText = " 撤消了房间管理员资格";
				}
				break;
			}

			// The empty check keeps setSpan from receiving a zero-length EXCLUSIVE_EXCLUSIVE span,
			// which Android rejects.
			if (!TextUtils.isEmpty(needshowText)) {
				sb.append(needshowText);
				sb.setSpan(colorSpan, sb.length() - needshowText.length(),
						sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			break;

		case USER_UPGRADE:
			UserUpgradeMessage userUpgrade = (UserUpgradeMessage) data;
			sb.append(userUpgrade.timestamp + " ");
			sb.setSpan(timeStampSpan, 0, userUpgrade.timestamp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append("系统消息:恭喜 ");
			sb.setSpan(colorSpan, sb.length() - "系统消息:恭喜 ".length(),
					sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tmpStr = checkMySelf(userUpgrade.userId) ? "您" : userUpgrade.userName;
			sb.append(tmpStr);

			sb.setSpan(userMasterNameSpan, sb.length() - tmpStr.length(),
					sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Type 2 picks its badge through getResByMasterlevel and type 3 through
			// getResByFanlevel. Any other type prints only the congratulation and the closing
			// phrase.
			if (userUpgrade.type == 2) {
				sb.append(" 您的主播等级达到 ");
				sb.setSpan(colorSpan4, sb.length()
						- " 您的主播等级达到 ".length(), sb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				Bitmap bmap = BitmapFactory.decodeResource(
						mCtx.getResources(),
						NativeSourceUtils
								.getResByMasterlevel(userUpgrade.level), opts);
				// The icon span covers the last character, which is the trailing space of the
				// phrase just appended, so the level badge is drawn in place of that space.
				ImageSpan imgSpan = new ImageSpan(mCtx, bmap);
				sb.setSpan(imgSpan, sb.length() - 1, sb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (userUpgrade.type == 3) {
				sb.append(" 您的财富等级达到 ");
				sb.setSpan(colorSpan4, sb.length()
						- " 您的财富等级达到 ".length(), sb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				Bitmap bmap = BitmapFactory.decodeResource(
						mCtx.getResources(),
						NativeSourceUtils
								.getResByFanlevel(userUpgrade.level), opts);
				ImageSpan imgSpan = new ImageSpan(mCtx, bmap);
				sb.setSpan(imgSpan, sb.length() - 1, sb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			sb.append(",威武啊 ");
			sb.setSpan(colorSpan, sb.length() - ",威武啊 ".length(), sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;

		default:
			break;
		}

	}

	/**
	 * Appends content and colors exactly the appended range. Content must be non-empty, since a
	 * zero-length EXCLUSIVE_EXCLUSIVE span is rejected.
	 */
	private void appendSpanContent(String content, SpannableStringBuilder sb,
			ForegroundColorSpan colorSpan) {
		sb.append(content);
		sb.setSpan(colorSpan, sb.length() - content.length(), sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * In this overload the appended content keeps its own spans, and the color is laid over its
	 * full length.
	 */
	private void appendSpanContent(SpannableString content,
			SpannableStringBuilder sb, ForegroundColorSpan colorSpan) {
		sb.append(content);
		sb.setSpan(colorSpan, sb.length() - content.length(), sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Gives the appended name both a color span and a click span on the same range. The click span
	 * drops the underline, while this color span sets the hue.
	 */
	private void appendClickSpanContent(String content,
			SpannableStringBuilder sb, ForegroundColorSpan colorSpan,
			UserNameClickableSpan clickSpan) {
		sb.append(content);
		sb.setSpan(colorSpan, sb.length() - content.length(), sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(clickSpan, sb.length() - content.length(), sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Appends the four user badges in a fixed order: vip, fan level, agent, user type. The SPEAK
	 * and SET_ROLE branches call the same setters inline in that order.
	 */
	private void setUserProperties(SpannableStringBuilder ssb, int vip,
			String masterId, int fanLevel, int agent, int userType) {
		setUserVipImgSpn(vip, ssb);
		setUserFanLevelImgSpn(masterId, fanLevel, ssb);
		setUserAgentImgSpan(agent, ssb);
		setUserTypeImgSpan(userType, ssb);
	}

	/**
	 * Click target on a name. It keeps the message and a role flag, but onClick takes the message
	 * from the TextView tag set in bindView.
	 */
	class UserNameClickableSpan extends ClickableSpan {
		boolean ismaster; // false 点击的是游客，true，点击的是主播
		RoomMessage message;

		public UserNameClickableSpan(RoomMessage data, boolean flag) {
			ismaster = flag;
			message = data;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Overrides without calling the parent, so the default link color and underline are
			// not applied; the name keeps the color from its ForegroundColorSpan.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// The widget is the row's TextView, whose tag is the RoomMessage stored during
			// bindView.
			RoomMessage msg = (RoomMessage) widget.getTag();
			mUserClickListener.onUserClick(msg, ismaster);
		}
	}

}
