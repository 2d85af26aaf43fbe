/*
 * Provides the shared base for a chat list adapter over RoomMessage objects, leaving each row's
 * view to the subclass's bindView and supplying helpers that decorate a SpannableStringBuilder
 * with inline icons. Every icon helper follows the same order: decode a bitmap from mCtx's
 * resources, append a one-character placeholder through setUpBuilder, then attach an ImageSpan
 * over that last character, so icons appear in the order the helpers are called. mCtx must be
 * non-null before any icon helper runs, and the Clickable span expects the clicked view's tag to
 * hold the RoomMessage.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.message.GiftMessage;
import com.zenlanor.meinvshow.bean.message.RoomMessage;
import com.zenlanor.meinvshow.chat.NativeSourceUtils;

import java.util.ArrayList;

public abstract class RoomChatAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private ArrayList<RoomMessage> mDataCollection;
	protected Resources mResources;
	protected Context mCtx;
	private String mSelfUserId;

	@Override
	public int getCount() {
		return mDataCollection == null ? 0 : mDataCollection.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataCollection == null ? null : mDataCollection.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Row creation and binding are left entirely to the subclass, which also decides whether
		// to reuse convertView.
		View v = bindView(mDataCollection.get(position), convertView, parent);

		return v;
	}

	protected abstract View bindView(RoomMessage message, View convertView, ViewGroup parent);

	/**
	 * Keeps the caller's list itself rather than a copy, and does not call notifyDataSetChanged.
	 */
	public void setDataCollection(ArrayList<RoomMessage> datas) {
		this.mDataCollection = datas;
	}

	public void setSelfUserId(String selfUserId) {
		this.mSelfUserId = selfUserId;
	}

	/**
	 * An empty or null own id never matches, so no message counts as the user's own before
	 * setSelfUserId is called.
	 */
	public boolean checkMySelf(String masterId) {
		return TextUtils.isEmpty(mSelfUserId) ? false : mSelfUserId.equals(masterId);
	}

	/**
	 * Any id starting with a minus sign counts as a visitor; masterId must be non-null.
	 */
	public boolean checkVistor(String masterId) {
		return masterId.startsWith("-") ? true : false;
	}

	/**
	 * Click span for a nickname: masterType 0 reports the sender, any other value the receiver.
	 */
	class Clickable extends ClickableSpan {

		private int masterType = 0;

		public Clickable(int mastertype) {

			masterType = mastertype;
		}

		@Override
		public void onClick(View widget) {

			// The widget's tag must hold the RoomMessage the row shows; the span itself keeps no
			// message.
			RoomMessage message = (RoomMessage) widget.getTag();

			String masterNick;

			String toMasterNick;
			switch (message.mMsgType) {
			// Gift messages carry their names inside the gift payload rather than on the message
			// fields.
			case GIFT:
				GiftMessage giftMsg = (GiftMessage) message;
				masterNick = giftMsg.gift.userName;
				toMasterNick = giftMsg.gift.toUserName;
				break;

			default:
				masterNick = message.masterNick;
				toMasterNick = message.toMasterNick;
				break;
			}
			if (masterType == 0) {
				Toast.makeText(mCtx, masterNick, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mCtx, toMasterNick, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

	}

	public void setUserFanLevelImgSpn(String masterId, int fanLevel, SpannableStringBuilder builder) {

		// Visitors and fan levels of 0 or below get no badge; for example fanLevel 3 on id "-12"
		// adds nothing.
		if (!checkVistor(masterId) && fanLevel > 0) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeResource(mCtx.getResources(),
					NativeSourceUtils.getResByFanlevel(fanLevel), options);
			ImageSpan fanlevelImgSpan = new ImageSpan(mCtx, bitmap);

			setUpBuilder(builder);

			// Example: builder "ab" becomes "ab$" (length 3) and the span covers [2, 3), so the
			// icon replaces the placeholder; EXCLUSIVE_EXCLUSIVE keeps text appended later out of
			// the span.
			builder.setSpan(fanlevelImgSpan, builder.length() - 1, builder.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	public void setUserAgentImgSpan(int agent, SpannableStringBuilder builder) {

		// Only agent value 1 gets the icon; any other value leaves the builder unchanged.
		if (agent == 1) {
			BitmapFactory.Options agentBitmapOptions = new BitmapFactory.Options();
			Bitmap agentBitmap = BitmapFactory.decodeResource(this.mCtx.getResources(),
					R.drawable.mshow_room_chat_icon_agent, agentBitmapOptions);
			ImageSpan agentImgSpn = new ImageSpan(mCtx, agentBitmap);

			setUpBuilder(builder);

			builder.setSpan(agentImgSpn, builder.length() - 1, builder.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	public void setUserVipImgSpn(int vipType, SpannableStringBuilder builder) {

		// A result of -1 from getResByVipType means no icon for this vip type, so nothing is
		// appended.
		if (NativeSourceUtils.getResByVipType(vipType) != -1) {
			BitmapFactory.Options vipBitmapOptions = new BitmapFactory.Options();
			Bitmap vipBitmap = BitmapFactory.decodeResource(this.mCtx.getResources(),
					NativeSourceUtils.getResByVipType(vipType), vipBitmapOptions);

			ImageSpan vipImgSpn = new ImageSpan(mCtx, vipBitmap);

			setUpBuilder(builder);

			builder.setSpan(vipImgSpn, builder.length() - 1, builder.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	public void setUserTypeImgSpan(int userType, SpannableStringBuilder builder) {

		// Only user types that getUserTypeImgSpn maps to an icon get a placeholder appended.
		if (RoomChatAdapter.this.getUserTypeImgSpn(userType) != null) {
			setUpBuilder(builder);
			builder.setSpan(RoomChatAdapter.this.getUserTypeImgSpn(userType), builder.length() - 1, builder.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

	// Appends a placeholder character that the following image span replaces
	public void setUpBuilder(SpannableStringBuilder builder) {
		builder.append("$");
	}

	/**
	 * Maps user types 50, 10 and 40 to their icon drawables and returns null for every other type,
	 * so callers must check for null.
	 */
	public ImageSpan getUserTypeImgSpn(int userType) {
		int drawaableRes = -1;
		switch (userType) {
		case 50:
			drawaableRes = R.drawable.mshow_room_chat_icon_anchor;
			break;

		case 10:
			drawaableRes = R.drawable.mshow_room_chat_icon_xun;
			break;

		case 40:
			drawaableRes = R.drawable.mshow_room_chat_icon_admin;
			break;
		}

		ImageSpan userTypeIconSpan;
		if (drawaableRes == -1) {
			userTypeIconSpan = null;
		} else {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeResource(this.mCtx.getResources(), drawaableRes, bitmapOptions);
			userTypeIconSpan = new ImageSpan(mCtx, bitmap);
		}

		return userTypeIconSpan;
	}

}
