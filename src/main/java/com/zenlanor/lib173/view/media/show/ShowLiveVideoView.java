/*
 * Extends GestureVideoView for a live stream. mIsLive makes start open the path as live, and the
 * player, a tip view and two controllers are stacked in this frame with the controllers on top.
 * onScreenOrientationChanged shows exactly one controller and switches the tip background. In
 * landscape a tap toggles the landscape controller; in portrait it goes to the listener. Anchor
 * details and listeners are written to both controllers, so either one is current after a switch.
 * Gifts pass through a locked queue, which one background thread drains. It posts each gift to the
 * UI thread and holds it for GIFT_SHOW_TIME.
 */
package com.zenlanor.lib173.view.media.show;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlanor.lib173.view.media.core.GestureVideoView;
import com.zenlanor.meinvshow.R;

import java.util.LinkedList;

/**
 * 秀场直播视频视图
 *
 * Plays the anchor's live stream with a portrait controller (back, full screen) and a landscape
 * one (back, title, anchor, subscribe, gifts and the gift track). Stopping with a tip shows the
 * tip on the room's background until the next start.
 */
public class ShowLiveVideoView extends GestureVideoView {

	/** 每条礼物在礼物跑道上显示的时长(毫秒) */
	private static final int GIFT_SHOW_TIME = 5000;

	private ShowLiveMediaControllerAbs mPortraitController;
	private ShowLiveMediaControllerAbs mLandscapeController;
	private TextView mTipTextView;
	private String mLiveId;

	private final LinkedList<ShowLiveMediaControllerAbs.GiftObject> mGiftQueue = new LinkedList<ShowLiveMediaControllerAbs.GiftObject>();
	private Thread mGiftThread;

	public ShowLiveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is set before any start can run, because BaseVideoView.start passes it to
		// setVideoPath.
		mIsLive = true;

		mTipTextView = new TextView(context);
		mTipTextView.setTextColor(Color.WHITE);
		mTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTipTextView.setGravity(Gravity.CENTER);
		mTipTextView.setBackgroundResource(R.drawable.mshow_img_media_show_room_bg_p);
		mTipTextView.setVisibility(View.GONE);
		// The tip is added after the player and before the controllers, so it covers the video
		// while the controllers stay clickable above it.
		addView(mTipTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPortraitController = new ShowLiveMediaControllerAbs(context) {

			@Override
			protected int getLayoutId() {
				return R.layout.mshow_media_controller_show_live_p;
			}
		};
		// 竖屏的全屏按钮
		mPortraitController.findViewById(R.id.v_bottom).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeToLandscape();
			}
		});
		mLandscapeController = new ShowLiveMediaControllerAbs(context) {

			@Override
			protected int getLayoutId() {
				return R.layout.mshow_media_controller_show_live_l;
			}
		};
		// The landscape controller starts hidden, matching the base class starting in portrait.
		mLandscapeController.setVisibility(View.GONE);
		addView(mPortraitController, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mLandscapeController, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnButtonClickListener(ShowLiveMediaControllerAbs.OnButtonClickListener listener) {
		mPortraitController.setOnButtonClickListener(listener);
		mLandscapeController.setOnButtonClickListener(listener);
	}

	/**
	 * The live the stream belongs to: a new live opens the stream anew on the next start.
	 */
	public void setLiveId(String liveId) {
		// Only a change of live forces a reopen. The same id again keeps the opened stream, so
		// start just resumes it.
		if (!TextUtils.equals(liveId, mLiveId)) {
			mLiveId = liveId;
			reopenOnNextStart();
		}
	}

	@Override
	public void start() {
		// Any tip from a stop or an error is hidden as soon as playback is asked for, even when
		// the url is empty and the base start then does nothing.
		mTipTextView.setVisibility(View.GONE);
		super.start();
	}

	public void stopPlayerAndShowTip(String tip) {
		// stopPlayback clears the opened url, so the next start opens the stream anew.
		stopPlayback();
		mTipTextView.setText(tip);
		mTipTextView.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		mPortraitController.setTitle(title);
		mLandscapeController.setTitle(title);
	}

	public void setNickName(String nickName) {
		mPortraitController.setNickName(nickName);
		mLandscapeController.setNickName(nickName);
	}

	public void setLevelDisplayImageResource(int resId) {
		mPortraitController.setLevelDisplayImageResource(resId);
		mLandscapeController.setLevelDisplayImageResource(resId);
	}

	public void setHeadPhotoUrl(String url) {
		mPortraitController.setHeadPhotoUrl(url);
		mLandscapeController.setHeadPhotoUrl(url);
	}

	public void updateSubscribeBtnStatus(int drawableId, String text, int textColor) {
		mPortraitController.updateSubscribeBtnStatus(drawableId, text, textColor);
		mLandscapeController.updateSubscribeBtnStatus(drawableId, text, textColor);
	}

	/**
	 * Queues a gift for the landscape gift track; the gift thread shows the queue one gift after
	 * another.
	 */
	public void setGiftText(CharSequence text, Object gift) {
		ShowLiveMediaControllerAbs.GiftObject giftObject = new ShowLiveMediaControllerAbs.GiftObject();
		giftObject.text = text;
		giftObject.gift = gift;
		// Adding a gift and the null check share the lock with the thread's exit. A gift added
		// while the thread is finishing is therefore either polled by it or starts a new thread.
		synchronized (mGiftQueue) {
			mGiftQueue.add(giftObject);
			if (mGiftThread == null) {
				mGiftThread = new GiftThread();
				mGiftThread.start();
			}
		}
	}

	/**
	 * Drops the queued gifts and ends the gift thread.
	 */
	public void stopGiftThread() {
		// Nulling mGiftThread under the lock lets the next setGiftText start a fresh thread. The
		// interrupted one ends at its sleep or its next poll and then clears the track.
		synchronized (mGiftQueue) {
			mGiftQueue.clear();
			if (mGiftThread != null) {
				mGiftThread.interrupt();
				mGiftThread = null;
			}
		}
	}

	private class GiftThread extends Thread {

		GiftThread() {
			super("Live_Gift_Track_Thread");
		}

		@Override
		public void run() {
			while (true) {
				final ShowLiveMediaControllerAbs.GiftObject giftObject;
				synchronized (mGiftQueue) {
					// An interrupted thread polls nothing and exits. For example, three queued
					// gifts show 5 seconds each, and the thread ends about 15 seconds after the
					// first gift appears.
					giftObject = isInterrupted() ? null : mGiftQueue.poll();
					if (giftObject == null) {
						// If stopGiftThread and a new setGiftText have already replaced this
						// thread, the field is left to the newer one.
						if (mGiftThread == this) {
							mGiftThread = null;
						}
						break;
					}
				}
				// Views are only touched on the UI thread through post; this thread itself only
				// polls and sleeps.
				post(new Runnable() {

					@Override
					public void run() {
						mLandscapeController.showGift(giftObject);
					}
				});
				try {
					Thread.sleep(GIFT_SHOW_TIME);
				} catch (InterruptedException e) {
					break;
				}
			}
			// The track is cleared on every exit, whether the queue ran empty or the thread was
			// interrupted.
			post(new Runnable() {

				@Override
				public void run() {
					mLandscapeController.showGift(null);
				}
			});
		}
	}

	@Override
	protected void changeControllerDisplayStatus() {
		if (isLandscape()) {
			mLandscapeController.setVisibility(mLandscapeController.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else {
			super.changeControllerDisplayStatus();
		}
	}

	@Override
	protected void onScreenOrientationChanged(boolean landscape) {
		mPortraitController.setVisibility(landscape ? View.GONE : View.VISIBLE);
		mLandscapeController.setVisibility(landscape ? View.VISIBLE : View.GONE);
		mTipTextView.setBackgroundResource(landscape ? R.drawable.mshow_img_media_show_room_bg_l : R.drawable.mshow_img_media_show_room_bg_p);
	}

	@Override
	protected void onPlayerError(int what, int extra) {
		// The tip is shown before the listener hears the error, so a listener that restarts
		// playback hides it again through start.
		stopPlayerAndShowTip(getContext().getString(R.string.mshow_live_fail_tip));
		super.onPlayerError(what, extra);
	}
}
