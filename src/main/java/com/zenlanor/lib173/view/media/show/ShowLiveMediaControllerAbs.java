/*
 * Inflates the layout a subclass names into itself and looks up the views by fixed ids. All their
 * clicks are routed through one onClick to an OnButtonClickListener. Each setter writes to its
 * view only when that view exists, so one class serves layouts with different sets of views.
 * showGift keeps the current gift, so a click on the track can hand its payload back to the
 * listener.
 */
package com.zenlanor.lib173.view.media.show;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlanor.meinvshow.R;

/**
 * 秀场直播的播放控制栏，横屏和竖屏各一个布局
 *
 * A layout holds the views it shows: back, title, anchor name, level and head photo, subscribe
 * and gift buttons, the gift track. A view the layout lacks is skipped.
 */
public abstract class ShowLiveMediaControllerAbs extends FrameLayout implements View.OnClickListener {

	public interface OnButtonClickListener {
		void onClickSubscribe();

		void onClickMySubscribe();

		void onClickBack();

		void onClickGiftBtn();

		void onClickGiftTrack(Object gift);
	}

	/**
	 * A gift shown in the gift track: its text and the gift message behind it.
	 */
	public static class GiftObject {
		public CharSequence text;
		public Object gift;
	}

	private View mBackBtn;
	private TextView mTitleTextView;
	private TextView mNickNameTextView;
	private ImageView mLevelImageView;
	private SimpleDraweeView mHeadPhotoView;
	private TextView mSubscribeBtn;
	private View mGiftBtn;
	private TextView mGiftTrackTextView;

	private OnButtonClickListener mOnButtonClickListener;
	private GiftObject mGiftObject;

	public ShowLiveMediaControllerAbs(Context context) {
		super(context);
		// getLayoutId is called from the superclass constructor before subclass fields are
		// initialised, so an implementation must return a constant and must not read its own
		// state.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		mBackBtn = findViewById(R.id.back_btn);
		mTitleTextView = (TextView) findViewById(R.id.tvTitle);
		mNickNameTextView = (TextView) findViewById(R.id.anchor_nickname);
		mLevelImageView = (ImageView) findViewById(R.id.anchor_level);
		mHeadPhotoView = (SimpleDraweeView) findViewById(R.id.anchor_icon);
		mSubscribeBtn = (TextView) findViewById(R.id.anchor_sub_btn);
		mGiftBtn = findViewById(R.id.anchor_gift_btn);
		mGiftTrackTextView = (TextView) findViewById(R.id.gift_track_textview);
		// The anchor name, level and head photo only display information; they get no click
		// listener.
		View[] buttons = {mBackBtn, mTitleTextView, mSubscribeBtn, mGiftBtn, mGiftTrackTextView};
		for (View button : buttons) {
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	/**
	 * The controller's layout.
	 */
	protected abstract int getLayoutId();

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}

	public void setTitle(String title) {
		if (mTitleTextView != null) {
			mTitleTextView.setText(title);
		}
	}

	public void setNickName(String nickName) {
		if (mNickNameTextView != null) {
			mNickNameTextView.setText(nickName);
		}
	}

	public void setLevelDisplayImageResource(int resId) {
		if (mLevelImageView != null) {
			mLevelImageView.setImageResource(resId);
		}
	}

	public void setHeadPhotoUrl(String url) {
		if (mHeadPhotoView != null) {
			mHeadPhotoView.setImageURI(Uri.parse(url));
		}
	}

	public void updateSubscribeBtnStatus(int drawableId, String text, int textColor) {
		if (mSubscribeBtn != null) {
			// The drawable sits left of the text, and 0 for the other sides means none; a
			// drawableId of 0 removes the icon.
			mSubscribeBtn.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			mSubscribeBtn.setText(text);
			mSubscribeBtn.setTextColor(textColor);
		}
	}

	/**
	 * Shows a gift in the gift track, scrolling when it is longer than the track; null clears it.
	 */
	public void showGift(GiftObject giftObject) {
		mGiftObject = giftObject;
		if (mGiftTrackTextView != null) {
			mGiftTrackTextView.setText(giftObject == null ? null : giftObject.text);
			// A TextView marquee scrolls only while the view is selected, so selection is switched
			// off together with the text.
			mGiftTrackTextView.setSelected(giftObject != null);
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener every click is ignored, the gift track included.
		if (mOnButtonClickListener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.back_btn) {
			mOnButtonClickListener.onClickBack();
		} else if (id == R.id.tvTitle) {
			mOnButtonClickListener.onClickMySubscribe();
		} else if (id == R.id.anchor_sub_btn) {
			mOnButtonClickListener.onClickSubscribe();
		} else if (id == R.id.anchor_gift_btn) {
			mOnButtonClickListener.onClickGiftBtn();
		} else if (id == R.id.gift_track_textview) {
			// A track click before any gift, or after showGift(null), does nothing.
			if (mGiftObject != null) {
				mOnButtonClickListener.onClickGiftTrack(mGiftObject.gift);
			}
		}
	}
}
