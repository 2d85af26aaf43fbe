/*
 * Static helpers shared by several screens: a dialog builder that passes straight through to
 * DialogUtil, a subscribe/unsubscribe request whose reply becomes one of two listener calls, and a
 * builder for a coloured gift-track line. subscribeMaster returns at once; the listener is called
 * later from RequestManager's callbacks.
 */
package com.zenlanor.meinvshow.chat;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.message.ServerNoticeMessage;
import com.zenlanor.meinvshow.parser.ShowCommonParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;

/**
 * What the room, the subscribed list and the shop share: the common question dialog, subscribing
 * to an anchor, and the gift-track text of a server notice.
 */
public class ShowPublicTools {

	/**
	 * Each request that gets a success or failure reply ends in exactly one of these calls, with a
	 * message ready to show.
	 */
	public interface SubscribeMasterListener {
		void onSubscribeMasterSuccess(String successMsg);

		void onSubscribeMasterFail(String failMsg);
	}

	public static Dialog createCommonDialog(Context context, DialogUtil.CustomDialogCallBack callBack, String title, String content, String okText, String cancelText) {
		return DialogUtil.createCommonDialog(context, callBack, title, content, okText, cancelText);
	}

	/**
	 * Subscribes to the anchor, or unsubscribes when subscribed is true (the state before the
	 * request).
	 */
	public static void subscribeMaster(final boolean subscribed, Context context, String masterId, final SubscribeMasterListener listener) {
		// The flag picks the request: true sends the unsubscribe request, false the subscribe one.
		RequestManager.requestData(subscribed ? RequestBuilder.getShowSub_unsubRequest(masterId) : RequestBuilder.getShowSub_subRequest(masterId),
				new RequestManager.DataLoadListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						// A reply the parser marks as successful calls the success listener with
						// the server's msg, or, when msg is empty, with a default text matching
						// the action taken.
						ShowCommonParser parser = new ShowCommonParser(content);
						String msg = parser.getMsg();
						if (parser.isSucc()) {
							listener.onSubscribeMasterSuccess(TextUtils.isEmpty(msg) ? (subscribed ? "取消关注成功" : "关注成功") : msg);
						} else {
							listener.onSubscribeMasterFail(TextUtils.isEmpty(msg) ? "操作失败" : msg);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A network failure always reports the generic failure text and ignores
						// content.
						listener.onSubscribeMasterFail("操作失败");
					}

					@Override
					public void onCacheLoaded(String content) {
					}
				}, 504);
	}

	/** "time user 送给 toUser count个 gift", the names in the highlight colour. */
	public static CharSequence createGiftTrackSpannableString(Context context, ServerNoticeMessage msg) {
		int plain = context.getResources().getColor(R.color.color_FFFFFF);
		int light = context.getResources().getColor(R.color.color_00C1D2);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// For example, timestamp 12:00, user A, toUser B, giftCount 3 and gift rose give "12:00 A
		// 送给 B 3个 rose", with A, "B 3" and rose highlighted.
		append(sb, msg.timestamp + " ", plain);
		append(sb, msg.userName, light);
		append(sb, " 送给 ", plain);
		append(sb, msg.toUserName + " " + msg.giftCount, light);
		append(sb, "个 ", plain);
		append(sb, msg.giftName, light);
		return sb;
	}

	private static void append(SpannableStringBuilder sb, String text, int color) {
		int start = sb.length();
		// String.valueOf writes a null part as the text "null" instead of throwing; the span
		// covers only the part just appended.
		sb.append(String.valueOf(text));
		sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
