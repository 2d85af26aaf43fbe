/*
 * Shows a pause-screen video ad as a transparent overlay: a video view that plays mUrl plus a
 * close button drawn from an embedded image. Setting the url with setAdParas and then changing
 * visibility to VISIBLE opens and prepares the player; onPrepared starts it and, when loading
 * reaches 100 percent, onLoadingPer shows both children, enables the view and notifies the start
 * listener. Hiding releases the player, and a show that arrives before onPlayerReleased is held in
 * mIsOpenVideoDuringReleasing and replayed there. Sizes scale from a 1280x720 reference layout.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class CYouPauseADUtil extends RelativeLayout implements CYouIMediaPlayerListener {

	private String mUrl; // ad url

	private Context mContext; // current context

	/**
	 * Makes onLoadingPer reveal the children once per showing; hiding clears it.
	 */
	private boolean mIsSubviewsShown = false; // 是否在播放器缓冲完成后显示界面元素

	private int mVideoWidth = 0; // 视频原始宽度

	private int mVideoHeight = 0; // 视频原始高度

	/**
	 * Last measured size of this layout, kept so onVideoSizeChanged can recompute the scale
	 * outside of onMeasure.
	 */
	private int mMeasureWidth = 0; // 测量的宽度

	private int mMeasureHeight = 0; // 测量的高度

	/**
	 * True from the moment hiding calls release until onPlayerReleased; while it is set, showing
	 * is deferred instead of opening a new player.
	 */
	private boolean mIsPlayerReleasing = false;

	private boolean mIsOpenVideoDuringReleasing = false;

	/**
	 * Base64 image bytes, decoded once in the constructor into mCloseBitmap.
	 */
	private static String CYOUPLAYER_PAUSE_AD_CLOCE = "iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAYAAAA6/NlyAAAD9UlEQVR4Ad3bS08zVRzHcUhaiICFgr4EBUPF4gJNxJ2KtKVAgRegxODieWKKF0IklIK2IOrKeElYNA1B7NmK3AQeoxguGvEVcJFLWSisLV5+/+QsGlNP2zlnTmf6JJ8NT58/82XaeYYzMxVm/XE4q53ggSC8DlH4BBZgkVvgX4vy1wTBA06oMIPqgW4IQASWgBm0xGf4wW3F4GYYg6+AKUYz34FmKwQ/AVFgmkSgpRTBDXAfUsA0S8E9qNcV3AEJYCWWgA4zgx0wDMxCUvAKOFQH10p8VnWIQK2qYBfMA7O4D8AlG1wDHwKziXmoMRrsgAgwm4mAw0jwMDCberXY4GeB2VgKnik02A0JYDaXoJZCgt8CViZG8wV7gJWZVlFwrNiBjz3e8vX6+sbVxcXl3wcHh7c+X2BbxYYGenp3Dn/6+fb8/OJuY2MzTd/H4Kz3/y/4KSMDNze3rtPp638IOTv77S7Y278jExsKDX5Hc7Ln4oealpjpyRU8bmQY7QHaIOloQSyfmZEIHv9vcJPRX/V2d3/8gzYo1wYWG90fGniQK5Z8/8Pu75KLCE3ZwUGjw17q6t46OTnNyEaLYo+PT/584cWubyWCSSA7eEZmmN/fsy0TnS+22+eXPxBSIw+uEa9FqYnGUTdndF9/SEcsocaHKLgdGNEaLRErwUvBgyqHBgLBnfzR+mO5EAWHgemKPj09y0SnZ34VxYpPXqS8QcFxYPqiOf2xJEbBXwAzKxp7tKBo/HDMjiWfU/AiMO3R+mNJkoKZ2aai00ei4ImJyV/odTpQ8DIws9BJBz9AifZwht4JuoITJscK3s7ao5MU/Jn+WPlomYPWrOrBOLngsbkPUJOTU0eCv8/QGZtJwXEKDmuM5TGFv06xsLpTSwMRJYgeoOB2bbEG3v6Ko70UXA3LsrE4uRDHig9wOqK/pFbpBQBa8aBY2aNuvmj6PpLB0ewVjx6jg2hpVja2kOi9vf0blUs8DUbf1rnOomiPU6zKMzPayxKx1FavZJmWFuFVxYqiV1fXLtUt00pcZqErAisr31xiffqv/f2Dm5e7ffyzJod+e8LH5QbhmbW19SuJKw+kNVcweQ9YmZkRXVtqK8PgNlEwGSuj2LcLuT7cBMkyiE1SSyHBpLMMgp8r9qaWERvHvmbkLp4qiNkwNgZVRoKJCz62UexH4JK99dBtk+h5aFB1c+nDFj8piRq7uVTMadED2Qg4zbxB/HlIWuT/2U5djwA0wmgJY8PQWIqHPNpgVmPoLDxZ6sd4KsELE5Ay6UbRd8ELlVZ7UOtR6IM4pCQj43zWI1of1JJQB0/DELwJc/ApJCDFJfjX5vhrhvi/qTNru/4Fjv1EfXTfGP0AAAAASUVORK5CYII=";

	private CYouFFmpegSoftwarePlayerView mVideoView;

	private ImageView mCloseView;

	private Bitmap mCloseBitmap;

	private OnPauseAdStartToPlayListener mOnPauseAdStartToPlayListener = null;

	/**
	 * Called once per showing, when loading reaches 100 percent and the ad becomes visible.
	 */
	public interface OnPauseAdStartToPlayListener {
		void onPauseAdStartToPlay(CYouPauseADUtil pauseAd);
	}

	public void setOnPauseAdStartToPlayListener(OnPauseAdStartToPlayListener onPauseAdStartToPlayListener) {
		mOnPauseAdStartToPlayListener = onPauseAdStartToPlayListener;
	}

	private OnPauseAdGoneListener mOnPauseAdGoneListener = null;

	/**
	 * Called after the close button has hidden this view; hiding through other setVisibility calls
	 * does not fire it.
	 */
	public interface OnPauseAdGoneListener {
		void onPauseAdGone(CYouPauseADUtil pauseAd);
	}

	public void setOnPauseAdGoneListener(OnPauseAdGoneListener onPauseAdGoneListener) {
		mOnPauseAdGoneListener = onPauseAdGoneListener;
	}

	public CYouPauseADUtil(Context context) {
		super(context);
		mContext = context;
		setBackgroundColor(Color.TRANSPARENT);
		// Stays disabled until the ad has loaded, and is disabled again whenever it is hidden.
		setEnabled(false);

		mVideoView = new CYouFFmpegSoftwarePlayerView(mContext, this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(layoutParams);
		// The ids 1 and 2 let onLoadingPer anchor the close button to the video view's top and
		// right edges.
		mVideoView.setId(1);
		mVideoView.setVisibility(GONE);

		mCloseBitmap = getImageFromBase64String(CYOUPLAYER_PAUSE_AD_CLOCE);
		mCloseView = new ImageView(mContext);
		RelativeLayout.LayoutParams params = null;
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloseView.setBackgroundDrawable(new BitmapDrawable(mCloseBitmap));
		mCloseView.bringToFront();
		mCloseView.setLayoutParams(params);
		mCloseView.setId(2);
		mCloseView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setVisibility(GONE);
				if (mOnPauseAdGoneListener != null) {
					mOnPauseAdGoneListener.onPauseAdGone(CYouPauseADUtil.this);
				}
			}
		});
		mCloseView.setVisibility(GONE);

		// The video view is added first so the close button is drawn above it.
		addView(mVideoView, 0);
		addView(mCloseView, 1);

		mVideoView.setZOrderMediaOverlay(true);
	}

	public void setAdParas(String url) {
		mUrl = url;

		// Null becomes "" so that setVisibility, which skips playback while mUrl is null, goes
		// ahead once this has been called.
		if (mUrl == null) {
			mUrl = "";
		}
	}

	/**
	 * Returns null if decoding throws; BitmapFactory also returns null for bytes it cannot decode.
	 */
	private Bitmap getImageFromBase64String(String base64String) {
		Bitmap bmp = null;
		try {
			byte bmpArray[] = Base64.decode(base64String, Base64.DEFAULT);
			bmp = BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bmp;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if (width > 0 && height > 0) {
			mMeasureWidth = width;
			mMeasureHeight = height;
			// Uses the smaller of the two ratios so the 1280x720 design fits inside: 1920x1080
			// gives 1.5, and 1280x800 gives min(1.0, 1.11) = 1.0.
			float sW = (float) width / 1280.0f;
			float sH = (float) height / 720.0f;
			float sS = 0.0f;
			if (sW > sH) {
				sS = sH;
			} else {
				sS = sW;
			}
			mCloseView.getLayoutParams().width = (int) (mCloseBitmap.getWidth() * sS);
			mCloseView.getLayoutParams().height = (int) (mCloseBitmap.getHeight() * sS);
			((RelativeLayout.LayoutParams) mCloseView.getLayoutParams()).rightMargin = (int) (sS * 10.0f);
			((RelativeLayout.LayoutParams) mCloseView.getLayoutParams()).topMargin = (int) (sS * 10.0f);
			// Fits the video's aspect ratio into a 654x400 box at that scale, taking the smaller
			// factor: at scale 1.0 a 200x200 video gets min(3.27, 2.0) = 2.0 and is laid out at
			// 400x400.
			if (mVideoHeight > 0 && mVideoWidth > 0) {
				int suggestWidth = (int) (654.0f * sS);
				int suggestHeight = (int) (400.0f * sS);
				float sW_VideoView = (float) suggestWidth / mVideoWidth;
				float sH_VideoView = (float) suggestHeight / mVideoHeight;
				if (sW_VideoView > sH_VideoView) {
					sW_VideoView = sH_VideoView;
				}
				mVideoView.getLayoutParams().width = (int) (mVideoWidth * sW_VideoView);
				mVideoView.getLayoutParams().height = (int) (mVideoHeight * sW_VideoView);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onPrepared(CYouIMediaPlayer mp) {
		// Starts playback as soon as preparation finishes; the children stay hidden until
		// onLoadingPer reports 100.
		mVideoView.start();
	}

	public void onCompletion(CYouIMediaPlayer mp) {

	}

	public void onBufferingUpdate(CYouIMediaPlayer mp, int percent) {

	}

	public void onSeekComplete(CYouIMediaPlayer mp) {

	}

	public void onVideoSizeChanged(CYouIMediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// Repeats the onMeasure sizing with the stored measurement; before the first measurement
		// the scale is 0, which gives 0x0 until onMeasure runs again.
		if (mVideoHeight > 0 && mVideoWidth > 0) {
			float sW = (float) mMeasureWidth / 1280.0f;
			float sH = (float) mMeasureHeight / 720.0f;
			float sS = 0.0f;
			if (sW > sH) {
				sS = sH;
			} else {
				sS = sW;
			}
			int suggestWidth = (int) (654.0f * sS);
			int suggestHeight = (int) (400.0f * sS);
			float sW_VideoView = (float) suggestWidth / mVideoWidth;
			float sH_VideoView = (float) suggestHeight / mVideoHeight;
			if (sW_VideoView > sH_VideoView) {
				sW_VideoView = sH_VideoView;
			}
			mVideoView.getLayoutParams().width = (int) (mVideoWidth * sW_VideoView);
			mVideoView.getLayoutParams().height = (int) (mVideoHeight * sW_VideoView);
		}
	}

	public boolean onError(CYouIMediaPlayer mp, int what, int extra) {
		return false;
	}

	public boolean onInfo(CYouIMediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onLoadingPer(CYouIMediaPlayer mp, int per) {
		// Only exactly 100 triggers the reveal; lower values are ignored.
		if (per == 100 && !mIsSubviewsShown) {
			setEnabled(true);
			mIsSubviewsShown = true;
			((RelativeLayout.LayoutParams) mCloseView.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, mVideoView.getId());
			((RelativeLayout.LayoutParams) mCloseView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, mVideoView.getId());
			mCloseView.setVisibility(VISIBLE);
			mVideoView.setVisibility(VISIBLE);
			if (mOnPauseAdStartToPlayListener != null) {
				mOnPauseAdStartToPlayListener.onPauseAdStartToPlay(this);
			}
		}
	}

	public void onPlayerReleased(CYouIMediaPlayer mp) {
		mIsPlayerReleasing = false;
		// Replays the open that setVisibility deferred while release was in progress, with the
		// same calls it would have made.
		if (mIsOpenVideoDuringReleasing) {
			mIsOpenVideoDuringReleasing = false;
			mVideoView.initPlayer();
			mVideoView.setDataSource(mContext, Uri.parse(mUrl));
			mVideoView.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mVideoView.setScreenOnWhilePlaying(true);
			mVideoView.prepareAsync();
		}
	}

	public void viewCreated() {

	}

	public void viewChanged(int width, int height) {

	}

	public void viewDestroyed() {

	}

	@Override
	protected void onDetachedFromWindow() {
		// After this mVideoView is null, so later setVisibility calls change visibility only and
		// setOnAdClickListener does nothing.
		if (mVideoView != null) {
			mVideoView.release();
		}
		mVideoView = null;
		mIsOpenVideoDuringReleasing = false;
		if (mCloseBitmap != null && !mCloseBitmap.isRecycled()) {
			mCloseBitmap.recycle();
			mCloseBitmap = null;
		}
		removeAllViews();
	}

	@Override
	public void setVisibility(int visibility) {
		// Acts only on a real change; since a new view starts visible, playback begins only when
		// it is shown after being hidden or made invisible.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (mVideoView == null || mUrl == null) {
				return;
			}
			if (visibility == VISIBLE) {
				if (mIsPlayerReleasing) {
					mIsOpenVideoDuringReleasing = true;
				} else {
					mVideoView.initPlayer();
					mVideoView.setDataSource(mContext, Uri.parse(mUrl));
					mVideoView.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mVideoView.setScreenOnWhilePlaying(true);
					mVideoView.prepareAsync();
				}
			} else {
				// INVISIBLE is treated like GONE here: any value other than VISIBLE releases the
				// player and resets the reveal state.
				setEnabled(false);
				mIsPlayerReleasing = true;
				mIsOpenVideoDuringReleasing = false;
				mVideoView.release();
				mVideoView.setVisibility(GONE);
				mCloseView.setVisibility(GONE);
				mIsSubviewsShown = false;
			}
		}
	}

	/**
	 * Clicks are attached to the video view only, so taps on the close button are not forwarded.
	 */
	public void setOnAdClickListener(final OnClickListener listnener) {
		if (mVideoView != null) {
			mVideoView.setOnClickListener(listnener);
		}
	}
}
