/*
 * Plays a timed pre-roll ad inside a RelativeLayout, layering a player view under a countdown
 * label, a zoom button and a detail button whose images come from embedded base64 strings. Making
 * the layout visible opens the player on mUrl. After that, the player callbacks (onLoadingPer,
 * onPrepared, onError, onPlayerReleased) drive the shared state flags. When loading first reaches
 * 100, the children appear and a Handler message counts mCurrentTime down once per second, calling
 * the completion listener at zero. Hiding the layout releases the player, and a show that arrives
 * before onPlayerReleased is deferred until that callback; setAdParas must run before showing,
 * since a null mUrl skips opening.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 播放开始视频前的广告类
 */
class CYouStartADUtil extends RelativeLayout implements CYouIMediaPlayerListener
{
    private static final String TAG = "CYouStartADUtil";
    /**
     * EventHandler handles only this message type; each tick re-posts itself 1000 ms later while
     * time remains.
     */
    private static final int MSG_COUNT = 34; // 倒计时消息

    /**
     * Base64 image for the countdown label background; the decoded bitmap's width and height
     * become the label's layout size.
     */
    private static final String CYOUPLAYER_START_AD_TIME = "iVBORw0KGgoAAAANSUhEUgAAAHIAAAA/CAMAAAALxWz9AAAAHlBMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAC3KG9qAAAACnRSTlOZBoWXdwBOTVCYXXFLCwAAAExJREFUeNrt2UEBADEIxMAFSmn9Gz4X23tkDERA1LGzZFK5oxVLVis0MhulzFIlsxIAAAAAAAAAAPi9sgdffJIts3nxvDpOXpncPNEfo2oAmPX4YcEAAAAASUVORK5CYII=";

    /**
     * Base64 image for the detail button; its decoded size is the detail view's layout size in
     * both the constructor and setZoomVisibility.
     */
    private static final String CYOUPLAYER_START_AD_DETAIL = "iVBORw0KGgoAAAANSUhEUgAAAMIAAAA/CAMAAACFM+fEAAAAt1BMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADBwcH29vZycnL////9/f1zc3OHh4c3NzdycnJZWVm2traoqKh2dnb9/f35+fnNzc3p6enh4eF4eHj8/Pzx8fF5eXnX19fDw8N7e3t7e3v7+/twcHCZmZl9fX1wcHBubm5/f3+AgIBsbGyBgYH+/v5ra2tqamqCgoL+/v6urq68vLzExMRpaWltbW13d3d0dHTz8/O4uLj09PQAAAD2npQaAAAAPXRSTlMFTYOXmQB2BoXb+br//bu0oK2nycK8/vjW6+S9/fG93c+9vv26u7+5ub+/uMD+uLfA/9PZ3be5vLv31/eEJSGvnAAAA4xJREFUeAHszwsRAEEIQ7ECXe7n3+/peDONg0jVY6rp0tGabS+ZrviFm18YGY9TSCGFFFJIIYXn/eiFnxb7a3LThsIwfvNepW9zQEddiZMSSFLSNmmb/u/3/2ZdjOGMF+EYL/vc7JjRLPyE5AG/4revX4wgFW7Kh8nlcamxFDSi2HcPbjiaUKUUsJ1mTGXGWcCmhie01YdCbx74/ev9hEq28imNy0mjmRfnS2Kex50NVUvG/QS8fTR8s5sg3Eow17LTsQDlkl+kLoaelPPfHpcE5zdMTybBe+eGQwnqR4KIsJGxxgfkxWBspv/ZYEVQrlI87f0DP/xwxELSRKYaUyExikjPaUNUNIyZE2DLCuqr0zJKFbB/Ibnh2dtZSVrw6+tOW5qKsYEdxkjfsFXbBOOqi6sebiPg46Phx2cS6oZM6p5p9rv5xM1ECSS8usI2QUVoSl2N0E3DT88hVEqyC5gTslHVnsyqgmBMQR9r2KKYriaZJrTApFOZrU4Jiv3shnsI0pJpgFe1iUtdPu2RRPqorxKEWWh+fPxwvU+Phs93EqqeZPdkKw7MIqRIZiKtBqKqxvMo0bFwhRCpQkOVGGVM2cgcyv3ihr2EjmxXkytUgASUmmU65OdWjskVQqaMBGEhbBl+5Yff7iKY34IyAYCG6RP8LkyEqKdsWeqYaomRELQQrhm+3EdQrBJfSApEZiecmwhWnuJAOxF29vsfbjiAsKSAsS4Ttu6CtDoT7LL+a4aHP1/iLkjpEaS8F7yZwMsMV/uLfHUAYbUXmucRsD2usBv49wsQlN3qWo4m+PfqPzie0DGFEuH4hfTJBQcQlEtditggKAutCOa1ZYI/Y3zBgYTGjBxPqgH7CXcspI8uOITQU5a9YMWVMBIQb1lI4mXaNcFnHEgwhhsISjlqL7x3wX5CUyBUTFgI2FhIg/EmgnpG2xb8izsJgQVCZP46gUzDQV+q7/xtYQ+h1lMtOeBpLQWAGaCMRYKQbAJ2Evoy4a2/d+4iCM81W28wozCxLhKMzMDtBLExsse6Nzt/wfB4KuWq8Aoh0y4hmVEk1IzYQ6h5qqmw6j8X7CXIWECpAWNRVQeUCQjwEAtPoPV0zM44HRtQFNzxa97/G0xAFOyDoewFC/Co8JD2giWl8wsDD6ysuUfn2sgAo14Y9cKoF0a9MOqFUS+MrpAcXafKOBzWbDMw2gzhlfM2wJXzAEqtFvfVPLQDAAAAAElFTkSuQmCC";

    /**
     * Zoom button image shown in portrait; its decoded size also fixes the zoom view's size when
     * the landscape image below is shown.
     */
    private static final String CYOUPLAYER_START_AD_ZOOMIN = "iVBORw0KGgoAAAANSUhEUgAAAD8AAAA/CAQAAAD9VthUAAABkklEQVR4Ae2Yv0rzUBiHf18hU6z4p0NE0iGR0iFzliCW9hK8gHbxEnTS0lGw4A3USXBsLTgIDlEnB80VBNEOhQ/abkUJtMcOdnnhdDvvcTjP7wKeZ3vhheEvYDAYCggQSRaiCKVsO5VRIiRkk1YDNhQSjF7FCuI2HCgkWoqmn2mfLumUasix6Oez3il8MhcWoFw//ZjPfgM8MED0afe2yRtA9PC5A4geHnMA0YM9gOgBr3fGGkD07AFUTwPY9TSAXc8YEGZjIZIruICOALfViNt+FRYgC7g+xiaUYcMhV40EDB9Rhha8m5Ph0/kRNqCJLZSp3GDQxz+daq9wgD2sQQs7z5di/n6X30ceGigNHsSCwb0kIAcHNpSxXj/8GkoDLL8at1sNuFDG7ooAN+kIkY0RAjoC/LQrFiACuAOInjuA6LkDiJ49gOj5A7j1JIBfTwK49SQg7fPqScDsm0NvwaWfoGWAen2uVEs6aZ/u/wuP3okvxApGbwigELtZzyZSeeJUUIBSiggRSRZQucFgMGjhBwM3NFMgzp3rAAAAAElFTkSuQmCC";
    /**
     * Zoom button image shown in landscape, both at construction and in onConfigurationChanged.
     */
    private static final String CYOUPLAYER_START_AD_ZOOMOUT = "iVBORw0KGgoAAAANSUhEUgAAAD8AAAA/CAQAAAD9VthUAAABsklEQVR4Ae2WrU4jURSAvzSpquFP1AzijqlogqupgNAXqeERQBWeoI8ASRWSZD0JYFpDEPUQUMUwAsyI6RzY3ZtJdnYP7p5Zcb/7AN93TuakJfI/EIlENuix1Zj88ii7uznB0Qi97FZE1vNTJaBFlw7B2Lw+lrUa0N4/XE5nYxKC4eaTnwHlvwKSxwuR4o0BBA1QNpCuruQLhtBEQPpa6Q0DlOntAqz1PqCsAmz0yhUsznDmer+BKkD59Kw2YDy9xy2qACu9cgX5s4W+TUL65/NXIOH1rdHo6Xz1o/7yFxt9dzmVb/i4p09AOrNxkYnC+8PeAdsEZZcBQ+X12QEikcgOffVOBuwSlO29g/cHUSiy2ZgOAel/3Ms3LKd0CchQPPnL378TT+ejES0TfbmeT0hrL6ENwfX5s/9XPMFhiNevrhZn5a+AhXGA15P6ANMNeP3rlx73O6D0AcbTA85iA7oe3PxUqg3Y66sAvwFLvRJg9OmhBBhPbxowKN5EHi9IoB5gcQXJbLyc7h/Spk61getjNglGhy4tAC0gu6VHI7ibk+zu8ogNGmKLni6PRCIRQz4BtT47qxG2BHwAAAAASUVORK5CYII=";

    private Context mContext;
    private EventHandler mHandler;
    private CYouFFmpegSoftwarePlayerView mVideoView;
    private TextView mTimeView;
    private ImageView mZoomView;
    private ImageView mDetailView;

    private String mUrl;

    private Bitmap mTimeBitmap;
    private Bitmap mZoomInBitmap;
    private Bitmap mZoomOutBitmap;
    private Bitmap mDetailBitmap;

    /**
     * Controls whether the zoom button is shown, and also where the detail button sits (left of
     * the zoom button, or against the right edge) and which right margin onMeasure gives it.
     */
    private boolean mZoomViewVisibility = true;

    /**
     * When false, onPrepared only restarts the countdown from mDuration, and onError never
     * retries.
     */
    private boolean mIsVideo = false;
    /**
     * Gates the countdown decrement; set true on the first full load or start(), and false on
     * pause(), on an unretried error or on completion.
     */
    private boolean mIsPlaying = false;
    /**
     * Makes sure the first 100% load of each open shows the children and starts the countdown only
     * once; hiding the view resets it.
     */
    private boolean mIsSubviewsShown = false;
    /**
     * Starts true so the countdown does not decrease before the first full load.
     */
    private boolean mIsBuffering = true;

    /**
     * Ad length in seconds, taken from setAdParas; for video, onPrepared can lower it to the media
     * length.
     */
    private int mDuration;
    /**
     * Seconds left on the label; onError only retries while this is nonzero, which it first
     * becomes in onPrepared.
     */
    private int mCurrentTime = 0;
    /**
     * mIsRetrying tells onPrepared to seek back after a retry, and mHasRetried limits retries to
     * one per fresh prepare.
     */
    private boolean mIsRetrying = false;
    private boolean mHasRetried = false;
    /**
     * Remembers pause() so that a later onPrepared does not auto-start playback.
     */
    private boolean mPaused = false;
    /**
     * Set when hiding starts a release and cleared in onPlayerReleased; a show during that window
     * sets the next flag instead of opening at once.
     */
    private boolean mIsPlayerReleasing = false;
    private boolean mIsOpenVideoDuringReleasing = false;

    // 分别是退出播放；开始播放；发生错误、加载中的广告事件
    private OnStartAdCompletionListener mOnStartAdCompletionListener = null;
    /**
     * Any listener may be null; every call site checks for null first.
     */
    private OnStartAdStartToPlayListener mOnStartAdStartToPlayListener = null;
    private OnStartAdErrorListener mOnStartAdErrorListener;
    private OnStartAdBufferingStartListener mOnStartAdBufferingStartListener;
    private OnStartAdBufferingEndListener mOnStartAdBufferingEndListener;

    public CYouStartADUtil(Context context)
    {
        super(context);

        mContext = context;

        // Stays transparent and disabled until onLoadingPer reports 100, which enables the view
        // and turns the background black.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setEnabled(false);

        // The player view reports its events back to this object through the listener interface it
        // implements.
        mVideoView = new CYouFFmpegSoftwarePlayerView(mContext, this);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView.setLayoutParams(videoParams);
        // Fixed ids 1 to 4 let the LEFT_OF rule find the zoom view, and let start/pause use
        // findViewById to check that the player is still a child.
        mVideoView.setId(1);
        // Every child starts GONE; onLoadingPer makes them visible on the first full load.
        mVideoView.setVisibility(View.GONE);

        mTimeBitmap = getImageFromBase64String(CYOUPLAYER_START_AD_TIME);
        mTimeView = new TextView(context);
        mTimeView.setBackgroundDrawable(new BitmapDrawable(mTimeBitmap));
        mTimeView.setTextColor(Color.WHITE);
        // The text size is in raw pixels, so it does not scale with screen density.
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32);
        mTimeView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(mTimeBitmap.getWidth(), mTimeBitmap.getHeight());
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTimeView.setLayoutParams(timeParams);
        mTimeView.setId(2);
        mTimeView.setVisibility(View.GONE);

        mZoomInBitmap = getImageFromBase64String(CYOUPLAYER_START_AD_ZOOMIN);
        mZoomOutBitmap = getImageFromBase64String(CYOUPLAYER_START_AD_ZOOMOUT);
        mZoomView = new ImageView(mContext);
        // The first zoom image follows the current orientation; onConfigurationChanged swaps it
        // later.
        boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
        if (isPortrait)
        {
            mZoomView.setBackgroundDrawable(new BitmapDrawable(mZoomInBitmap));
        }
        else
        {
            mZoomView.setBackgroundDrawable(new BitmapDrawable(mZoomOutBitmap));
        }
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(mZoomInBitmap.getWidth(), mZoomInBitmap.getHeight());
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mZoomView.setLayoutParams(zoomParams);
        mZoomView.setId(3);
        mZoomView.setVisibility(View.GONE);

        mDetailBitmap = getImageFromBase64String(CYOUPLAYER_START_AD_DETAIL);
        mDetailView = new ImageView(mContext);
        mDetailView.setBackgroundDrawable(new BitmapDrawable(mDetailBitmap));
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(mDetailBitmap.getWidth(), mDetailBitmap.getHeight());
        detailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The same placement rule as setZoomVisibility; because the field defaults to true, a new
        // view always places detail left of zoom.
        if (mZoomViewVisibility)
        {
            detailParams.addRule(RelativeLayout.LEFT_OF, mZoomView.getId());
        }
        else
        {
            detailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mDetailView.setLayoutParams(detailParams);
        mDetailView.setId(4);
        mDetailView.setVisibility(View.GONE);

        // The video goes at index 0 and each later view is inserted at index 1, so the final order
        // is video, detail, zoom, time, with all controls drawn above the video.
        this.addView(mVideoView, 0);
        this.addView(mTimeView, 1);
        this.addView(mZoomView, 1);
        this.addView(mDetailView, 1);

        mVideoView.setZOrderMediaOverlay(true);

        // A no-argument Handler binds to the constructing thread's Looper, so countdown ticks run
        // on that thread.
        mHandler = new EventHandler();
    }

    /**
     * 设置广告参数
     * 
     * @param url
     * @param duration
     * @param isVideo
     */
    public void setAdParas(String url, int duration, boolean isVideo)
    {
        // A null url becomes an empty string, so setVisibility's null check passes once this has
        // been called; before any call, showing the view opens nothing.
        mUrl = url;
        if (null == mUrl)
        {
            mUrl = "";
        }
        mDuration = duration;
        mIsVideo = isVideo;
    }

    /**
     * 将base64编码图片转化成bitmap
     * 
     * @param base64String
     * @return
     */
    private Bitmap getImageFromBase64String(String base64String)
    {
        // Returns null if decoding throws; BitmapFactory.decodeByteArray also returns null,
        // without throwing, when the bytes are not an image.
        Bitmap bmp;
        try
        {
            byte[] bmpArray = Base64.decode(base64String, Base64.DEFAULT);
            bmp = BitmapFactory.decodeByteArray(bmpArray, 0, bmpArray.length);
        }
        catch (Exception ex)
        {
            bmp = null;
            ex.printStackTrace();
        }
        return bmp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Margins scale against a 720 by 400 reference. For example, a 1440 by 800 view gives sW =
        // sH = 2, so the label gets a right margin of 28 and a top margin of 40. A zero width or
        // height keeps the previous margins.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (width > 0 && height > 0)
        {
            float sW = (float) width / 720f;
            float sH = (float) height / 400f;

            ((RelativeLayout.LayoutParams) mTimeView.getLayoutParams()).rightMargin = (int) ((float) 14f * sW);
            ((RelativeLayout.LayoutParams) mTimeView.getLayoutParams()).topMargin = (int) ((float) 20f * sH);

            ((RelativeLayout.LayoutParams) mZoomView.getLayoutParams()).rightMargin = (int) ((float) 14f * sW);
            ((RelativeLayout.LayoutParams) mZoomView.getLayoutParams()).bottomMargin = (int) ((float) 16f * sH);

            // With LEFT_OF, the right margin is the gap to the zoom button; without it, the margin
            // is the distance to the parent edge.
            if (mZoomViewVisibility)
            {
                ((RelativeLayout.LayoutParams) mDetailView.getLayoutParams()).rightMargin = (int) ((float) 28f * sW);
            }
            else
            {
                ((RelativeLayout.LayoutParams) mDetailView.getLayoutParams()).rightMargin = (int) ((float) 14f * sW);
            }
            ((RelativeLayout.LayoutParams) mDetailView.getLayoutParams()).bottomMargin = (int) ((float) 16f * sH);
        }
        // Margins are set before super.onMeasure so RelativeLayout uses them in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPrepared(CYouIMediaPlayer mp)
    {

        // Auto-starts unless pause() was called; start() resumes later and clears the flag.
        if (!mPaused)
        {
            mVideoView.start();
        }

        if (mIsVideo)
        {
            if (mIsRetrying)
            {
                mIsRetrying = false;
                // Seeks to the elapsed seconds in milliseconds. For example, a 15 s ad with 9 s
                // left seeks to 6000 ms, and the label carries on from 9.
                mVideoView.seekTo((mDuration - mCurrentTime) * 1000);
            }
            else
            {
                // The player reports milliseconds; the ad length is capped at the real media
                // length in seconds, so a 15 s setting on a 12000 ms clip becomes 12. An unknown
                // length (0) keeps the setting.
                int duration = mp.getDuration() / 1000;
                if (duration > 0 && duration < mDuration)
                {
                    mDuration = duration;
                }
                // A fresh prepare restarts the countdown from the possibly capped length and
                // re-arms the single retry.
                mCurrentTime = mDuration;
                mHasRetried = false;
            }
        }
        else
        {
            // Non-video ads skip the cap and the retry state and count from the configured length.
            mCurrentTime = mDuration;
        }
    }

    @Override
    public void onCompletion(CYouIMediaPlayer mp)
    {
    }

    @Override
    public void onBufferingUpdate(CYouIMediaPlayer mp, int percent)
    {
    }

    @Override
    public void onSeekComplete(CYouIMediaPlayer mp)
    {
    }

    @Override
    public void onVideoSizeChanged(CYouIMediaPlayer mp, int width, int height)
    {

    }

    @Override
    public boolean onError(CYouIMediaPlayer mp, int what, int extra)
    {
        // 网络视频流出错时重新试一次
        if (mIsVideo && mCurrentTime != 0 && !mHasRetried)
        {
            // Marking the view as buffering freezes the countdown until onLoadingPer reports 100
            // again.
            mIsBuffering = true;
            if (null != mOnStartAdBufferingStartListener)
            {
                mOnStartAdBufferingStartListener.onStartAdBufferingStart(this);
            }

            mVideoView.reset();
            mVideoView.setDataSource(mContext, Uri.parse(mUrl));
            mVideoView.setScreenOnWhilePlaying(true);
            mVideoView.prepareAsync();
            mIsRetrying = true;
            mHasRetried = true;
        }
        else
        {
            if (null != mOnStartAdErrorListener)
            {
                mOnStartAdErrorListener.onStartAdError(this);
            }
            // Stops the countdown from decreasing; ticks already scheduled keep re-posting and
            // showing the same number.
            mIsPlaying = false;
        }
        return false;
    }

    @Override
    public boolean onInfo(CYouIMediaPlayer mp, int what, int extra)
    {
        return false;
    }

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
    public void onLoadingPer(CYouIMediaPlayer mp, int per)
    {
        // 100 means fully loaded; any other value is treated as buffering.
        if (per == 100)
        {
            this.setEnabled(true);
            mIsBuffering = false;

            if (null != mOnStartAdBufferingEndListener)
            {
                mOnStartAdBufferingEndListener.onStartAdBufferingEnd(this);
            }

            // Runs once per open: it shows the children, marks the ad as playing and sends the
            // first countdown tick at once. Later loads that reach 100 only clear buffering and
            // fire the buffering-end listener.
            if (!mIsSubviewsShown)
            {
                mIsPlaying = true;
                mIsSubviewsShown = true;
                mVideoView.setVisibility(View.VISIBLE);
                mTimeView.setVisibility(View.VISIBLE);
                if (mZoomViewVisibility)
                {
                    mZoomView.setVisibility(View.VISIBLE);
                }
                mDetailView.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(MSG_COUNT);

                if (null != mOnStartAdStartToPlayListener)
                {
                    mOnStartAdStartToPlayListener.onStartAdStartToPlay(this);
                }

                this.setBackgroundColor(Color.BLACK);
            }
        }
        else
        {
            mIsBuffering = true;
            // The buffering-start listener fires only at 0, so percentages in between do not
            // repeat it.
            if (per == 0 && null != mOnStartAdBufferingStartListener)
            {
                mOnStartAdBufferingStartListener.onStartAdBufferingStart(this);
            }
        }
    }

    @Override
    public void onPlayerReleased(CYouIMediaPlayer mp)
    {
        // Performs the open that setVisibility deferred, with the same setup steps it uses.
        mIsPlayerReleasing = false;
        if (mIsOpenVideoDuringReleasing)
        {
            mIsOpenVideoDuringReleasing = false;

            // 释放期间请求过打开，释放完成后重新打开视频
            mVideoView.initPlayer();
            mVideoView.setDataSource(mContext, Uri.parse(mUrl));
            mVideoView.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mVideoView.setScreenOnWhilePlaying(true);
            mVideoView.prepareAsync();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // After this, mVideoView is null, so setVisibility returns early and start, pause and
        // setOnVideoViewClickListener skip the player.
        mVideoView.release();
        mVideoView = null;
        mIsOpenVideoDuringReleasing = false;

        if (!mTimeBitmap.isRecycled())
        {
            mTimeBitmap.recycle();
            mTimeBitmap = null;
        }

        if (!mZoomInBitmap.isRecycled())
        {
            mZoomInBitmap.recycle();
            mZoomInBitmap = null;
        }

        if (!mZoomOutBitmap.isRecycled())
        {
            mZoomOutBitmap.recycle();
            mZoomOutBitmap = null;
        }

        if (!mDetailBitmap.isRecycled())
        {
            mDetailBitmap.recycle();
            mDetailBitmap = null;
        }

        // Removing the children also makes the findViewById checks in start and pause fail.
        this.removeAllViews();

        // Drops pending ticks so the countdown and completion listener stop once the view is
        // detached.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Setting the same value again is ignored, so repeated VISIBLE calls do not reopen the
        // player.
        if (this.getVisibility() == visibility)
        {
            return;
        }
        // The view's own visibility changes even when there is no player or url yet.
        super.setVisibility(visibility);
        if (mVideoView == null || mUrl == null)
        {
            return;
        }
        if (visibility == View.VISIBLE)
        {
            // A release is still in progress, so the open is recorded and onPlayerReleased
            // performs it.
            if (mIsPlayerReleasing)
            {
                mIsOpenVideoDuringReleasing = true;
            }
            else
            {
                // Clears ticks left over from an earlier open before reopening from scratch;
                // onPrepared resets the countdown.
                mHandler.removeCallbacksAndMessages(null);
                mVideoView.initPlayer();
                mVideoView.setDataSource(mContext, Uri.parse(mUrl));
                mVideoView.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mVideoView.setScreenOnWhilePlaying(true);
                mVideoView.prepareAsync();
            }
        }
        else
        {
            // Hiding releases the player and marks the release as pending; it also resets
            // mIsSubviewsShown so the next full load shows the children and restarts the
            // countdown. mCurrentTime is left as is until the next onPrepared.
            this.setEnabled(false);
            mIsPlayerReleasing = true;
            mIsOpenVideoDuringReleasing = false;
            mVideoView.release();
            mVideoView.setVisibility(View.GONE);
            mTimeView.setVisibility(View.GONE);
            mZoomView.setVisibility(View.GONE);
            mDetailView.setVisibility(View.GONE);
            mIsSubviewsShown = false;

            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void start()
    {
        // The findViewById check fails after detaching has removed the children; mPaused is
        // updated either way so a later onPrepared respects it.
        if (mVideoView != null && this.findViewById(mVideoView.getId()) != null)
        {
            mVideoView.start();
            mIsPlaying = true;
        }
        mPaused = false;
    }

    public void pause()
    {
        // Same guard as start; the flag alone keeps onPrepared from auto-starting.
        if (mVideoView != null && this.findViewById(mVideoView.getId()) != null)
        {
            mVideoView.pause();
            mIsPlaying = false;
        }
        mPaused = true;
    }

    public boolean isPlaying()
    {
        // Returns the tracked flag, not a query to the player.
        return mIsPlaying;
    }

    /**
     * 用于在切换横竖屏时，更换全屏按钮背景图
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        // Orientations other than portrait and landscape keep the current image.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mZoomView.setBackgroundDrawable(new BitmapDrawable(mZoomInBitmap));
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mZoomView.setBackgroundDrawable(new BitmapDrawable(mZoomOutBitmap));
        }

        super.onConfigurationChanged(newConfig);
    }

    public void setOnStartAdCompletionListener(OnStartAdCompletionListener listener)
    {
        mOnStartAdCompletionListener = listener;
    }

    public void setOnStartAdStartToPlayListener(OnStartAdStartToPlayListener listener)
    {
        mOnStartAdStartToPlayListener = listener;
    }

    public void setOnStartAdErrorListener(OnStartAdErrorListener listener)
    {
        mOnStartAdErrorListener = listener;
    }

    public void setOnStartAdBufferingStartListener(OnStartAdBufferingStartListener listener)
    {
        mOnStartAdBufferingStartListener = listener;
    }

    public void setOnStartAdBufferingEndListener(OnStartAdBufferingEndListener listener)
    {
        mOnStartAdBufferingEndListener = listener;
    }

    /**
     * 点击放大全屏按钮的回调
     * 
     * @param listener
     */
    public void setOnZoomClickListener(View.OnClickListener listener)
    {
        if (null != mZoomView)
        {
            mZoomView.setOnClickListener(listener);
        }
    }

    /**
     * 点击查看详情按钮的回调
     * 
     * @param listener
     */
    public void setOnDetailClickListener(View.OnClickListener listener)
    {
        if (null != mDetailView)
        {
            mDetailView.setOnClickListener(listener);
        }
    }

    /**
     * 点击视频广告视图的回调
     * 
     * @param listener
     */
    public void setOnVideoViewClickListener(View.OnClickListener listener)
    {
        if (null != mVideoView)
        {
            mVideoView.setOnClickListener(listener);
        }
    }

    /**
     * 设置全屏按钮是否显示，并调整详情按钮的位置。
     * 
     * @param visibility
     */
    public void setZoomVisibility(boolean visibility)
    {
        // Changes only where the detail button sits; the zoom view is shown or hidden only by
        // onLoadingPer, which reads this flag, so calling this after the children appear does not
        // toggle the zoom view.
        if (visibility == mZoomViewVisibility)
        {
            return;
        }
        mZoomViewVisibility = visibility;

        // 为详情按钮重新设置位置规则
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(mDetailBitmap.getWidth(), mDetailBitmap.getHeight());
        detailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (mZoomViewVisibility)
        {
            detailParams.addRule(RelativeLayout.LEFT_OF, mZoomView.getId());
        }
        else
        {
            detailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mDetailView.setLayoutParams(detailParams);
    }

    private class EventHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_COUNT:
                // Trace for 3 s left: it shows "3秒", then decreases to 2 when playing and not
                // buffering, and re-posts; after "1秒" it reaches 0, and the next tick fires
                // completion. While paused or buffering, the same number is shown again each
                // second.
                if (mCurrentTime > 0)
                {
                    mTimeView.setText(mCurrentTime + "秒");
                    if (mIsPlaying && !mIsBuffering)
                    {
                        mCurrentTime--;
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_COUNT, 1000);
                }
                else
                {
                    // No tick is posted at zero, so completion fires once per countdown until
                    // setVisibility sends a new first tick.
                    if (null != mOnStartAdCompletionListener)
                    {
                        mOnStartAdCompletionListener.onStartAdCompletion(CYouStartADUtil.this);
                    }
                    mIsPlaying = false;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Each listener callback receives this view as its only argument.
     */
    public interface OnStartAdCompletionListener
    {
        public void onStartAdCompletion(CYouStartADUtil l);
    }

    public interface OnStartAdStartToPlayListener
    {
        public void onStartAdStartToPlay(CYouStartADUtil l);
    }

    public interface OnStartAdErrorListener
    {
        public void onStartAdError(CYouStartADUtil l);
    }

    public interface OnStartAdBufferingStartListener
    {
        public void onStartAdBufferingStart(CYouStartADUtil l);
    }

    public interface OnStartAdBufferingEndListener
    {
        public void onStartAdBufferingEnd(CYouStartADUtil l);
    }
}
