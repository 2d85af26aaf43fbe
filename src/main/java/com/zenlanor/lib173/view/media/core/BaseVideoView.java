/*
 * Wraps a player view that fills this frame and adds start, pause and stop bookkeeping, activity
 * lifecycle hooks and a portrait/landscape switch. start opens mVideoUrl only when it differs from
 * mOpenedUrl, so repeated starts resume the same source, while stopPlayback and reopenOnNextStart
 * clear mOpenedUrl to force a new open. onActivityPause and onActivityResume use mPlayRequested
 * and mResumeOnActivityResume, so only a video that was playing or starting plays on.
 * changeToLandscape and changeToPortrait save and restore the layout size, switch the window's
 * full-screen flag and orientation, then call the subclass hook before the listener.
 */
package com.zenlanor.lib173.view.media.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telnovel.game.media.CYouVideoView;
import com.zenlanor.meinvshow.MainConfig;

/**
 * 视频播放视图基类：播放器、横竖屏切换、随Activity暂停与恢复
 *
 * The video plays in the media SDK's view, which runs the pre-roll and pause ads of the ad
 * interface. Landscape fills the window in full screen; back leaves it first.
 */
public class BaseVideoView extends FrameLayout {

	/** 广告接口 */
	private static final String AD_URL = MainConfig.SERVER + "/media/ad";

	/**
	 * Player events, delivered on the UI thread; override the ones needed.
	 */
	public static class PlayerEventAdapter {
		public void onPrepared() {
		}

		public void onError(int what, int extra) {
		}
	}

	public interface OnScreenOrientationChangeListener {
		void onChangeToPortrait();

		void onChangeToLandscape();
	}

	protected Activity mActivity;
	protected CYouVideoView mVideoView;
	protected boolean mIsLive = false;
	private PlayerEventAdapter mPlayerEventListener;
	private OnScreenOrientationChangeListener mOnScreenOrientationChangeListener;

	private String mVideoUrl;
	/** The url the player holds now; null once stopped, so the next start opens mVideoUrl. */
	private String mOpenedUrl;
	private boolean mIsLandscape = false;
	private int mPortraitWidth;
	private int mPortraitHeight;
	/** Set by start, cleared by pause and stop: the video plays or is on its way to. */
	private boolean mPlayRequested = false;
	/** Set when the activity paused such a video, so its resume plays on. */
	private boolean mResumeOnActivityResume = false;

	public BaseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The player is created before any setter can run, so every method uses mVideoView without
		// a null check.
		mVideoView = new CYouVideoView(context);
		mVideoView.setAdUrl(AD_URL);
		// Prepared events go straight to the adapter, but errors go through onPlayerError so a
		// subclass can act before or instead of the listener.
		mVideoView.setOnPlayerEventListener(new CYouVideoView.OnPlayerEventListener() {

			@Override
			public void onPrepared(CYouVideoView view) {
				if (mPlayerEventListener != null) {
					mPlayerEventListener.onPrepared();
				}
			}

			@Override
			public void onError(CYouVideoView view, int what, int extra) {
				onPlayerError(what, extra);
			}
		});
		// The ad's zoom control toggles full screen through the same two methods as the subclass
		// buttons, and each of them ignores a call that matches the current state.
		mVideoView.setOnAdZoomClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsLandscape) {
					changeToPortrait();
				} else {
					changeToLandscape();
				}
			}
		});
		addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The activity whose orientation and window the full screen switches.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setPlayerEventListener(PlayerEventAdapter listener) {
		mPlayerEventListener = listener;
	}

	public void setOnScreenOrientationChangeListener(OnScreenOrientationChangeListener listener) {
		mOnScreenOrientationChangeListener = listener;
	}

	/**
	 * The source the next start() plays; a video of another url playing now stops then.
	 */
	public void setVideoUrl(String url) {
		mVideoUrl = url;
	}

	/**
	 * Makes the next start() open the source anew even when its url is the one playing.
	 */
	protected void reopenOnNextStart() {
		mOpenedUrl = null;
	}

	public void start() {
		if (TextUtils.isEmpty(mVideoUrl)) {
			return;
		}
		// mVideoUrl is non-empty here, so equals also copes with a null mOpenedUrl. For example,
		// start, stop, start on url A sets the path twice, while start, pause, start sets it once.
		if (!mVideoUrl.equals(mOpenedUrl)) {
			mVideoView.setVideoPath(mVideoUrl, mIsLive);
			mOpenedUrl = mVideoUrl;
		}
		mPlayRequested = true;
		mVideoView.start();
	}

	public void pause() {
		mPlayRequested = false;
		mVideoView.pause();
	}

	public void stopPlayback() {
		mPlayRequested = false;
		mResumeOnActivityResume = false;
		mOpenedUrl = null;
		mVideoView.stopPlayback();
	}

	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	public void setEnableMute(boolean mute) {
		// Both channels get the same gain: 0 silences the player and 1 is its full volume.
		float volume = mute ? 0f : 1f;
		mVideoView.setVolume(volume, volume);
	}

	/**
	 * @return true when the activity may handle back; false when back only left full screen
	 */
	public boolean onBackPressed() {
		if (mIsLandscape) {
			changeToPortrait();
			return false;
		}
		return true;
	}

	public void onActivityResume() {
		// The flag is cleared before start, so a second resume without a pause in between does not
		// start again.
		if (mResumeOnActivityResume) {
			mResumeOnActivityResume = false;
			start();
		}
	}

	public void onActivityPause() {
		// pause() below clears mPlayRequested, so the wish to play on is kept in
		// mResumeOnActivityResume. A video the user had paused stays paused after the resume.
		if (mPlayRequested) {
			mResumeOnActivityResume = true;
			pause();
		}
	}

	public void onActivityDestroy() {
		stopPlayback();
	}

	protected boolean isLandscape() {
		return mIsLandscape;
	}

	protected void changeToLandscape() {
		if (mIsLandscape) {
			return;
		}
		mIsLandscape = true;
		// The portrait size is saved before the params are overwritten, and changeToPortrait
		// writes it back, so a landscape/portrait pair restores the original size. Without layout
		// params, only the window and orientation change.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			mPortraitWidth = lp.width;
			mPortraitHeight = lp.height;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(lp);
		}
		if (mActivity != null) {
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The hook runs before the listener, so a listener sees the subclass's controllers already
		// swapped.
		onScreenOrientationChanged(true);
		if (mOnScreenOrientationChangeListener != null) {
			mOnScreenOrientationChangeListener.onChangeToLandscape();
		}
	}

	protected void changeToPortrait() {
		if (!mIsLandscape) {
			return;
		}
		mIsLandscape = false;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = mPortraitWidth;
			lp.height = mPortraitHeight;
			setLayoutParams(lp);
		}
		if (mActivity != null) {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		onScreenOrientationChanged(false);
		if (mOnScreenOrientationChangeListener != null) {
			mOnScreenOrientationChangeListener.onChangeToPortrait();
		}
	}

	/**
	 * Subclasses swap their controllers here.
	 */
	protected void onScreenOrientationChanged(boolean landscape) {
	}

	/**
	 * The player failed; by default the listener hears it.
	 */
	protected void onPlayerError(int what, int extra) {
		if (mPlayerEventListener != null) {
			mPlayerEventListener.onError(what, extra);
		}
	}
}
