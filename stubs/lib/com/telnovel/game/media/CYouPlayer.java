package com.telnovel.game.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native FFmpeg player (libcyouplayer_*.so), which cannot be had here. It tries to
 * load the native library as the player does, then decodes and renders nothing: opening a source
 * reports what the player views wait for, in the native player's order (prepared, the video size,
 * loading 100 for the first frame shown), and the playback position follows a clock. As with
 * MediaPlayer, events arrive on the looper of the thread that made the player. Nothing ever
 * completes, since nothing is read; the length of every source is unknown (0).
 */
class CYouPlayer
{
	private static final String TAG = "CYouPlayer";

	/** The frame size reported for every source: nothing is decoded, so a nominal 16:9 frame. */
	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 360;

	interface OnPreparedListener
	{
		void onPrepared(CYouPlayer mp);
	}

	interface OnCompletionListener
	{
		void onCompletion(CYouPlayer mp);
	}

	interface OnBufferingUpdateListener
	{
		void onBufferingUpdate(CYouPlayer mp, int percent);
	}

	interface OnSeekCompleteListener
	{
		void onSeekComplete(CYouPlayer mp);
	}

	interface OnVideoSizeChangedListener
	{
		void onVideoSizeChanged(CYouPlayer mp, int width, int height);
	}

	interface OnErrorListener
	{
		boolean onError(CYouPlayer mp, int what, int extra);
	}

	interface OnInfoListener
	{
		boolean onInfo(CYouPlayer mp, int what, int extra);
	}

	interface OnLoadingPerListener
	{
		void onLoadingPer(CYouPlayer mp, int per);
	}

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnLoadingPerListener mOnLoadingPerListener;

	private Uri mUri;
	private boolean mPrepared;
	private boolean mReleased;
	private boolean mPlaying;
	private int mSeekBase;
	private final CYouClock mClock = new CYouClock();
	private SurfaceHolder mHolder;
	private final Handler mEventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

	CYouPlayer()
	{
		try
		{
			new CYouLoadlib();
		}
		catch (Exception ex)
		{
			Log.i(TAG, "no native player library: nothing is decoded");
		}
	}

	void setOnPreparedListener(OnPreparedListener l)
	{
		mOnPreparedListener = l;
	}

	void setOnCompletionListener(OnCompletionListener l)
	{
		mOnCompletionListener = l;
	}

	void setOnBufferingUpdateListener(OnBufferingUpdateListener l)
	{
		mOnBufferingUpdateListener = l;
	}

	void setOnSeekCompleteListener(OnSeekCompleteListener l)
	{
		mOnSeekCompleteListener = l;
	}

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l)
	{
		mOnVideoSizeChangedListener = l;
	}

	void setOnErrorListener(OnErrorListener l)
	{
		mOnErrorListener = l;
	}

	void setOnInfoListener(OnInfoListener l)
	{
		mOnInfoListener = l;
	}

	void setOnLoadingPerListener(OnLoadingPerListener l)
	{
		mOnLoadingPerListener = l;
	}

	void setDataSource(Context context, Uri uri) throws IOException
	{
		setDataSource(context, uri, false);
	}

	void setDataSource(Context context, Uri uri, boolean isLive) throws IOException
	{
		if (uri == null)
		{
			throw new IOException("no source");
		}
		mUri = uri;
	}

	void prepare() throws IOException
	{
		if (mUri == null)
		{
			throw new IllegalStateException("prepare without a source");
		}
		reportOpened();
	}

	void prepareAsync()
	{
		if (mUri == null)
		{
			throw new IllegalStateException("prepareAsync without a source");
		}
		mEventHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				reportOpened();
			}
		});
	}

	private void reportOpened()
	{
		if (mReleased || mUri == null)
		{
			return;
		}
		mPrepared = true;
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(this);
		if (mOnVideoSizeChangedListener != null)
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, FRAME_WIDTH, FRAME_HEIGHT);
		if (mOnLoadingPerListener != null)
			mOnLoadingPerListener.onLoadingPer(this, 100);
	}

	void start()
	{
		if (!mPrepared)
		{
			throw new IllegalStateException("start before prepared");
		}
		mPlaying = true;
		mClock.start();
	}

	void pause()
	{
		if (!mPrepared)
		{
			throw new IllegalStateException("pause before prepared");
		}
		mPlaying = false;
		mClock.pause();
	}

	void stop()
	{
		mPlaying = false;
		mPrepared = false;
		mClock.reset();
	}

	void seekTo(int msec)
	{
		if (!mPrepared)
		{
			throw new IllegalStateException("seekTo before prepared");
		}
		mSeekBase = msec;
		mClock.reset();
		if (mPlaying)
			mClock.start();
		if (mOnSeekCompleteListener != null)
			mOnSeekCompleteListener.onSeekComplete(this);
	}

	void setWakeMode(Context context, int mode)
	{
	}

	void setScreenOnWhilePlaying(boolean screenOn)
	{
		if (mHolder != null)
			mHolder.setKeepScreenOn(screenOn);
	}

	int getVideoWidth()
	{
		return mPrepared ? FRAME_WIDTH : 0;
	}

	int getVideoHeight()
	{
		return mPrepared ? FRAME_HEIGHT : 0;
	}

	boolean isPlaying()
	{
		return mPlaying;
	}

	int getDuration()
	{
		return 0;
	}

	int getCurrentPosition()
	{
		return mPrepared ? mSeekBase + (int) mClock.getCurrentTime() : 0;
	}

	Map<String, String> getMetadata()
	{
		Map<String, String> metadata = new HashMap<String, String>();
		if (mUri != null)
			metadata.put("g_url", mUri.toString());
		metadata.put("g_duration", "0");
		metadata.put("v_width", Integer.toString(getVideoWidth()));
		metadata.put("v_height", Integer.toString(getVideoHeight()));
		return metadata;
	}

	void reset()
	{
		stop();
		mUri = null;
		mSeekBase = 0;
	}

	void release()
	{
		mReleased = true;
		reset();
		mHolder = null;
	}

	void setAudioStreamType(int streamtype)
	{
	}

	Bitmap getScreenShot()
	{
		return null;
	}

	void setVolume(float leftVolume, float rightVolume)
	{
	}

	void setDisplay(SurfaceHolder holder)
	{
		mHolder = holder;
	}
}
