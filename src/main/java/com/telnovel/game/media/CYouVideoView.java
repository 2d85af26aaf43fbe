/*
 * A state machine in mState drives every open. It moves from IDLE to AD_REQUESTING, then to
 * START_AD, then PREPARING, then PREPARED, and stopPlayback returns it to IDLE from any state.
 * mWantPlay holds the caller's last start or pause, so a call made while ads load or the player
 * prepares takes effect when that phase ends. mOpenSerial lets a reply for an earlier open be
 * recognised and dropped. The ad reply is posted through mHandler on the main looper. The pre-roll
 * ad's completion or error is the only path from START_AD to opening the source.
 */
package com.telnovel.game.media;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * 播放器对外接口：播放视图加前贴片和暂停广告
 *
 * Plays one source at a time in a player view chosen for it: the system MediaPlayer view for
 * http(s) streams it can open, the FFmpeg software view for the rest (RTMP, FLV). Before a source
 * opens, the ad interface (setAdUrl) is asked for ads: a pre-roll ad plays first and the source
 * opens when it ends; a pause ad shows over the paused video. Stopping posts the player log.
 */
public class CYouVideoView extends FrameLayout
{
	/**
	 * Player events, delivered on the UI thread.
	 */
	public interface OnPlayerEventListener
	{
		void onPrepared(CYouVideoView view);

		void onError(CYouVideoView view, int what, int extra);
	}

	/**
	 * The mState values, in the order one open passes through them.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_AD_REQUESTING = 1;
	private static final int STATE_START_AD = 2;
	private static final int STATE_PREPARING = 3;
	private static final int STATE_PREPARED = 4;

	private Context mContext;
	private Handler mHandler;
	private OnPlayerEventListener mListener;
	private View.OnClickListener mAdZoomClickListener;

	private String mAdUrl;
	private CYouADUtil mADUtil;
	private CYouImageUtil mStartAdImage;
	private CYouImageUtil mPauseAdImage;
	private CYouStartADUtil mStartAd;
	private CYouPauseADUtil mPauseAd;
	private CYouSPD mSPD;
	/**
	 * Counts played time: started with the player, paused with it and reset on stop. postPlayerLog
	 * reports its reading in seconds.
	 */
	private CYouClock mClock = new CYouClock();

	/**
	 * mPlayer and mPlayerView hold the same object. They are non-null only from openVideo until
	 * stopPlayback, so code that touches mPlayer first checks mState or null.
	 */
	private CYouIMediaPlayer mPlayer;
	private View mPlayerView;
	private String mUrl;
	private boolean mIsLive;
	private int mState = STATE_IDLE;
	// 用户是否要求播放（start之后、pause之前）
	private boolean mWantPlay = false;
	// Each open and stop moves it on, so an ad reply for an earlier open is dropped.
	private int mOpenSerial = 0;
	/**
	 * Kept so a player created later, in openVideo, gets the volume set before it existed.
	 */
	private float mLeftVolume = 1.0f;
	private float mRightVolume = 1.0f;

	public CYouVideoView(Context context)
	{
		super(context);
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		setBackgroundColor(Color.BLACK);

		mADUtil = new CYouADUtil(context);
		mStartAdImage = new CYouImageUtil(context);
		mPauseAdImage = new CYouImageUtil(context);
		mSPD = new CYouSPD(context);

		mStartAd = new CYouStartADUtil(context);
		mStartAd.setVisibility(View.GONE);
		mStartAd.setOnStartAdStartToPlayListener(new CYouStartADUtil.OnStartAdStartToPlayListener()
		{
			@Override
			public void onStartAdStartToPlay(CYouStartADUtil l)
			{
				mADUtil.doStartAdSc();
			}
		});
		mStartAd.setOnStartAdCompletionListener(new CYouStartADUtil.OnStartAdCompletionListener()
		{
			@Override
			public void onStartAdCompletion(CYouStartADUtil l)
			{
				endStartAd();
			}
		});
		mStartAd.setOnStartAdErrorListener(new CYouStartADUtil.OnStartAdErrorListener()
		{
			@Override
			public void onStartAdError(CYouStartADUtil l)
			{
				endStartAd();
			}
		});
		mStartAd.setOnDetailClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mADUtil.doStartAdCc();
				openAdPage(mADUtil.getStartAdJumpUrl());
			}
		});
		mStartAd.setOnZoomClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mAdZoomClickListener != null)
					mAdZoomClickListener.onClick(v);
			}
		});

		mPauseAd = new CYouPauseADUtil(context);
		mPauseAd.setVisibility(View.GONE);
		mPauseAd.setOnPauseAdStartToPlayListener(new CYouPauseADUtil.OnPauseAdStartToPlayListener()
		{
			@Override
			public void onPauseAdStartToPlay(CYouPauseADUtil pauseAd)
			{
				mADUtil.doPauseAdSc();
			}
		});
		mPauseAd.setOnAdClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mADUtil.doPauseAdCc();
				openAdPage(mADUtil.getPauseAdJumpUrl());
			}
		});

		addView(mStartAd, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mPauseAd, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 广告接口地址；为空时不请求广告
	 */
	public void setAdUrl(String adUrl)
	{
		mAdUrl = adUrl;
	}

	public void setOnPlayerEventListener(OnPlayerEventListener listener)
	{
		mListener = listener;
	}

	/**
	 * Click on the pre-roll ad's full-screen button.
	 */
	public void setOnAdZoomClickListener(View.OnClickListener listener)
	{
		mAdZoomClickListener = listener;
	}

	/**
	 * Stops what plays now; the source opens on the next start().
	 */
	public void setVideoPath(String url, boolean isLive)
	{
		stopPlayback();
		mUrl = url;
		mIsLive = isLive;
	}

	public void start()
	{
		mWantPlay = true;
		// What start does depends on the phase. In AD_REQUESTING or PREPARING only mWantPlay
		// changes, and onAdsReady or onPrepared reads it later.
		switch (mState)
		{
		case STATE_IDLE:
			// Without a url nothing opens, but mWantPlay stays true.
			if (!TextUtils.isEmpty(mUrl))
				requestAds();
			break;
		case STATE_START_AD:
			mStartAd.start();
			break;
		case STATE_PREPARED:
			// Resuming hides the pause ad that pause() showed.
			mPauseAd.setVisibility(View.GONE);
			mPlayer.start();
			mClock.start();
			break;
		default:
			// 广告请求中或准备中：就绪后开始播放
			break;
		}
	}

	public void pause()
	{
		mWantPlay = false;
		// A paused pre-roll ad is only paused; the source still waits for the ad's end.
		if (mState == STATE_START_AD)
		{
			mStartAd.pause();
		}
		else if (mState == STATE_PREPARED && mPlayer.isPlaying())
		{
			mPlayer.pause();
			mClock.pause();
			showPauseAd();
		}
	}

	/**
	 * Ends the ads and the player and posts the player log of what played.
	 */
	public void stopPlayback()
	{
		// Moving the serial on makes any ad reply still in flight fail the check in requestAds and
		// be dropped.
		mOpenSerial++;
		mWantPlay = false;
		mADUtil.stopRequest();
		mStartAd.setVisibility(View.GONE);
		mPauseAd.setVisibility(View.GONE);
		if (mPlayer != null)
		{
			// Only a prepared player has played, so only then is a log posted. The log is read
			// before release, while the metadata still exists.
			if (mState == STATE_PREPARED)
				postPlayerLog();
			mPlayer.release();
			// The view is removed, and the fields are cleared, so the next openVideo starts with a
			// new player.
			removeView(mPlayerView);
			mPlayer = null;
			mPlayerView = null;
		}
		mClock.reset();
		mState = STATE_IDLE;
	}

	/**
	 * True while the video or the pre-roll ad plays.
	 */
	public boolean isPlaying()
	{
		if (mState == STATE_START_AD)
			return mStartAd.isPlaying();
		// The state test comes first, so mPlayer is read only when PREPARED, where it is never
		// null.
		return mState == STATE_PREPARED && mPlayer.isPlaying();
	}

	public void setVolume(float leftVolume, float rightVolume)
	{
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
		// Without a player the values are only stored; openVideo applies them.
		if (mPlayer != null)
			mPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Asks the ad interface on a worker thread and caches image ads, then shows the pre-roll ad
	 * or, without one, opens the source.
	 */
	private void requestAds()
	{
		// With no ad url the state goes straight to PREPARING, and no worker thread is started.
		if (TextUtils.isEmpty(mAdUrl))
		{
			openVideo();
			return;
		}
		mState = STATE_AD_REQUESTING;
		// The serial is taken on the UI thread, before the thread starts, so the reply is compared
		// with this open's number.
		final int serial = ++mOpenSerial;
		new Thread()
		{
			@Override
			public void run()
			{
				// The request and the image downloads run on this worker thread. Image ads are
				// fully fetched before the reply is posted, so getImageCache has a file when the
				// ad is shown.
				mADUtil.startRequest(mAdUrl);
				if (isImageAd(mADUtil.getStartAdFmt()))
					mStartAdImage.startDownload(mADUtil.getStartAdUrl(), CYouImageUtil.TYPE_START_AD);
				if (isImageAd(mADUtil.getPauseAdFmt()))
					mPauseAdImage.startDownload(mADUtil.getPauseAdUrl(), CYouImageUtil.TYPE_PAUSE_AD);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Example: open number 5 is requested, stopPlayback moves the serial to 6,
						// and the late reply carrying 5 is ignored.
						if (serial == mOpenSerial)
							onAdsReady();
					}
				});
			}
		}.start();
	}

	private void onAdsReady()
	{
		// With no pre-roll ad the source opens at once; a pause ad, if any, is still kept for
		// pause().
		if (TextUtils.isEmpty(mADUtil.getStartAdUrl()))
		{
			openVideo();
			return;
		}
		mState = STATE_START_AD;
		int fmt = mADUtil.getStartAdFmt();
		// Image ads show the downloaded copy from getImageCache; other formats get the ad url
		// itself.
		String url = isImageAd(fmt) ? mStartAdImage.getImageCache() : mADUtil.getStartAdUrl();
		// The last argument is true only for the FLV and MP4 formats.
		mStartAd.setAdParas(url, mADUtil.getStartAdDuration(), fmt == CYouADUtil.AD_FMT_FLV || fmt == CYouADUtil.AD_FMT_MP4);
		mStartAd.setVisibility(View.VISIBLE);
		// If pause() came while ads loaded, the ad appears paused; start() resumes it through the
		// START_AD case.
		if (!mWantPlay)
			mStartAd.pause();
	}

	private void endStartAd()
	{
		// A completion or error that arrives outside START_AD, e.g. after stopPlayback or after
		// the other callback, is ignored, so the source opens at most once per ad.
		if (mState != STATE_START_AD)
			return;
		mStartAd.setVisibility(View.GONE);
		openVideo();
	}

	private void showPauseAd()
	{
		// Without a pause ad, pausing shows nothing over the video.
		if (TextUtils.isEmpty(mADUtil.getPauseAdUrl()))
			return;
		String url = isImageAd(mADUtil.getPauseAdFmt()) ? mPauseAdImage.getImageCache() : mADUtil.getPauseAdUrl();
		mPauseAd.setAdParas(url);
		mPauseAd.setVisibility(View.VISIBLE);
	}

	private boolean isImageAd(int fmt)
	{
		return fmt == CYouADUtil.AD_FMT_GIF || fmt == CYouADUtil.AD_FMT_PNG || fmt == CYouADUtil.AD_FMT_JPG
				|| fmt == CYouADUtil.AD_FMT_BMP;
	}

	/**
	 * An empty jump url from an ad click does nothing.
	 */
	private void openAdPage(String url)
	{
		if (TextUtils.isEmpty(url))
			return;
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets startActivity work when mContext is not an Activity. A device with no
			// app for the url only logs the error.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		catch (ActivityNotFoundException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * MediaPlayer opens http(s) streams except FLV; RTMP, FLV and the rest need the FFmpeg player.
	 */
	private boolean isSystemPlayable(Uri uri)
	{
		String scheme = uri.getScheme();
		String path = uri.getPath();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& (path == null || !path.toLowerCase().endsWith(".flv"));
	}

	private void openVideo()
	{
		// PREPARING until onPrepared arrives for this player.
		mState = STATE_PREPARING;
		Uri uri = Uri.parse(mUrl);
		if (isSystemPlayable(uri))
		{
			CYouSystemMediaPlayerView view = new CYouSystemMediaPlayerView(mContext, mPlayerListener);
			mPlayer = view;
			mPlayerView = view;
		}
		else
		{
			CYouFFmpegSoftwarePlayerView view = new CYouFFmpegSoftwarePlayerView(mContext, mPlayerListener);
			mPlayer = view;
			mPlayerView = view;
		}
		// The player exists before the view is attached, so its surface never comes before it.
		mPlayer.initPlayer();
		// Index 0 puts the player under the ad views added in the constructor, so both ads stay on
		// top.
		addView(mPlayerView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mPlayer.setDataSource(mContext, uri, mIsLive);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setScreenOnWhilePlaying(true);
		// The stored volume is applied before prepareAsync, so playback never starts at a
		// different level.
		mPlayer.setVolume(mLeftVolume, mRightVolume);
		mPlayer.prepareAsync();
	}

	private void postPlayerLog()
	{
		Map<String, String> md = mPlayer.getMetadata();
		// A player without metadata posts no log.
		if (md == null)
			return;
		String type = mPlayer instanceof CYouSystemMediaPlayerView ? "system" : "ffmpeg";
		// Example: v_width "1280" and v_height "720" give "1280x720"; with no v_width the
		// resolution is null.
		String res = md.get("v_width") == null ? null : md.get("v_width") + "x" + md.get("v_height");
		// Played time is sent in whole seconds, e.g. 95300 ms gives "95".
		mSPD.setPlayerData(type, Long.toString(mClock.getCurrentTime() / 1000), md.get("g_duration"), mUrl, md.get("br"), res,
				md.get("fmt"), md.get("afmt"), md.get("vfmt"), md.get("vpixfmt"), md.get("vrefs"), md.get("vprofile"));
	}

	private CYouIMediaPlayerListener mPlayerListener = new CYouIMediaPlayerListener()
	{
		@Override
		public void viewCreated()
		{
		}

		@Override
		public void viewChanged(int width, int height)
		{
		}

		@Override
		public void viewDestroyed()
		{
		}

		@Override
		public void onPrepared(CYouIMediaPlayer player)
		{
			// A callback from a player that stopPlayback already replaced is ignored, so it cannot
			// move mState.
			if (player != mPlayer)
				return;
			mState = STATE_PREPARED;
			// Without a pending start the player stays prepared and paused until start() is
			// called.
			if (mWantPlay)
			{
				mPlayer.start();
				mClock.start();
			}
			if (mListener != null)
				mListener.onPrepared(CYouVideoView.this);
		}

		@Override
		public void onCompletion(CYouIMediaPlayer player)
		{
		}

		@Override
		public void onBufferingUpdate(CYouIMediaPlayer player, int percent)
		{
		}

		@Override
		public void onSeekComplete(CYouIMediaPlayer player)
		{
		}

		@Override
		public void onVideoSizeChanged(CYouIMediaPlayer player, int width, int height)
		{
		}

		@Override
		public boolean onError(CYouIMediaPlayer player, int what, int extra)
		{
			if (player == mPlayer && mListener != null)
				mListener.onError(CYouVideoView.this, what, extra);
			// Every error is reported as handled, but the listener hears only of the current
			// player's errors.
			return true;
		}

		@Override
		public boolean onInfo(CYouIMediaPlayer player, int what, int extra)
		{
			// No info event is handled here.
			return false;
		}

		@Override
		public void onLoadingPer(CYouIMediaPlayer player, int per)
		{
		}

		@Override
		public void onPlayerReleased(CYouIMediaPlayer player)
		{
		}
	};
}
