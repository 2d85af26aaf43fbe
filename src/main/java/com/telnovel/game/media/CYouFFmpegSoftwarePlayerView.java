/*
 * Wraps a CYouPlayer in a SurfaceView and exposes it through CYouIMediaPlayer, turning every
 * player and surface callback into a Handler message so the CYouIMediaPlayerListener hears about
 * it on the thread that called initPlayer. initPlayer must run first: it creates the player, the
 * handler and the surface callback, and until then most calls do nothing and postMessage drops
 * events. Control calls go straight to the player, and failures in setup calls are reported as
 * MEDIA_ERROR events. release hands the player to a background thread and signals
 * MEDIA_RELEASED_OK when done, while the releasing flag keeps most late events away from the
 * listener.
 */
package com.telnovel.game.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Map;

//使用的播放器类型： 软解
class CYouFFmpegSoftwarePlayerView extends SurfaceView implements CYouIMediaPlayer {
    //继承Surfaceview

    //播放器通知类型的定义
    private final static int MEDIA_NOP = 0;
    /**
     * Event codes carried in Message.what; player events and the VIEW_* surface events share one
     * switch in EventHandler, so every value must stay distinct, and any unmatched code falls to
     * the default branch.
     */
    private final static int MEDIA_PREPARED = 1;
    private final static int MEDIA_PLAYBACK_COMPLETE = 2;
    private final static int MEDIA_BUFFERING_UPDATE = 3;
    private final static int MEDIA_SEEK_COMPLETE = 4;
    private final static int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int VIEW_CREATED = 10;
    private static final int VIEW_CHANGED = 20;
    private static final int VIEW_DESTROYED = 40;
    private static final int MEDIA_LOADING_PER = 400;
    /**
     * Sent after a release finishes, or at once when there is no player; unlike most events it
     * reaches the listener even though the player is gone.
     */
    private static final int MEDIA_RELEASED_OK = 800;
    //需要使用的播放器
    private CYouPlayer mMediaPlayer = null;
    //UI层监听类
    private CYouIMediaPlayerListener mIListener = null;
    /**
     * Passed to every listener callback as the player argument; initPlayer sets it to this view,
     * and it is null before that.
     */
    private CYouIMediaPlayer mIMediaPlayer = null;

    /**
     * Last size reported by the player's size callback; zero means unknown, and onMeasure then
     * keeps the default size.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    //消息处理的类
    private EventHandler mEventHandler = null;

    /**
     * Looping is kept here rather than passed to the player: on completion the handler calls
     * start() again when this is set.
     */
    private boolean mIsLooping = false;

    /**
     * True from the moment release starts a release thread until that thread clears it; while
     * true, release ignores repeat calls and the handler withholds most player events from the
     * listener.
     */
    private boolean mIsPlayerReleasing = false;

    /**
     * The view is inert until initPlayer is called; the constructor only stores the listener.
     */
    public CYouFFmpegSoftwarePlayerView(Context context, CYouIMediaPlayerListener listener) {
        super(context);
        mIListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the video size under an UNSPECIFIED spec and the spec size
        // otherwise, so the box starts as the space offered.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Shrinks one side so the box matches the video's aspect ratio, comparing cross products
        // instead of dividing. Example: a 1920x1080 video in a 1080x1920 box gives 1920*1920 >
        // 1080*1080, so height becomes 1080*1080/1920 = 607 by integer division and width stays
        // 1080.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > mVideoHeight * width) {
                height = mVideoHeight * width / mVideoWidth;
            } else if (mVideoWidth * height < mVideoHeight * width) {
                width = mVideoWidth * height / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    //初始化播放器
    public void initPlayer() {
        // Resets size, looping and releasing state so the view can be initialised again after a
        // release; each call builds a new player and handler.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsLooping = false;
        mIsPlayerReleasing = false;
        mMediaPlayer = new CYouPlayer();
        mEventHandler = new EventHandler();
        mIMediaPlayer = this;

        // Surface events reach the listener only after this registration, because the callback is
        // added here and not in the constructor.
        getHolder().addCallback(mSHCallback);
        // Each setter below registers a player callback that only posts a message, so listener
        // methods run in the handler and not inside the player callback.
        setOnPreparedListener();
        setOnCompletionListener();
        setOnBufferingUpdateListener();
        setOnSeekCompleteListener();
        setOnVideoSizeChangedListener();
        setOnErrorListener();
        setOnInfoListener();
        setOnLoadingPerListener();
    }

    //播放器监听的设置
    private void setOnPreparedListener() {
        if (null != mMediaPlayer) {
            CYouPlayer.OnPreparedListener opl = new CYouPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(CYouPlayer mp) {
                    //MediaPlayer播放器准备就绪后会进入此回调函数
                    //此时你可以调用MediaPlayer播放器的start方法正式启动播放
                    postMessage(MEDIA_PREPARED, 0, 0);
                }
            };
            mMediaPlayer.setOnPreparedListener(opl);
        }
    }

    private void setOnCompletionListener() {
        if (mMediaPlayer != null) {
            CYouPlayer.OnCompletionListener ocl = new CYouPlayer.OnCompletionListener() {
                public void onCompletion(CYouPlayer mp) {

                    postMessage(MEDIA_PLAYBACK_COMPLETE, 0, 0);
                }
            };
            mMediaPlayer.setOnCompletionListener(ocl);
        }
    }


    private void setOnBufferingUpdateListener() {
        if (mMediaPlayer != null) {
            CYouPlayer.OnBufferingUpdateListener obul = new CYouPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(CYouPlayer mp, int percent) {
                    // The percent goes in both arguments; the handler reads only arg1.
                    postMessage(MEDIA_BUFFERING_UPDATE, percent, percent);
                }
            };
            mMediaPlayer.setOnBufferingUpdateListener(obul);
        }
    }

    private void setOnSeekCompleteListener() {
        if (mMediaPlayer != null) {
            //当调用trick操作后会进入此回调函数
            CYouPlayer.OnSeekCompleteListener oscl = new CYouPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(CYouPlayer mp) {
                    postMessage(MEDIA_SEEK_COMPLETE, 0, 0);
                }
            };
            mMediaPlayer.setOnSeekCompleteListener(oscl);
        }
    }

    private void setOnVideoSizeChangedListener() {
        if (mMediaPlayer != null) {
            CYouPlayer.OnVideoSizeChangedListener ovscl = new CYouPlayer.OnVideoSizeChangedListener() {

                public void onVideoSizeChanged(CYouPlayer mp, int width, int height) {
                    // The size is stored and applied to the surface here, before the message is
                    // posted, so the layout change does not wait for the handler; zeros are still
                    // stored, which makes onMeasure fall back to the default size.
                    mVideoWidth = width;
                    mVideoHeight = height;
                    if (mVideoWidth != 0 && mVideoHeight != 0) {
                        //设定SurfaceView的大小，
                        // 需要注意的是，当设定的宽度值或者高度值当中有一个为 0 的时候，
                        // 高宽比就不会起作用了，最终显示的结果就可能是高宽都拉伸填满整个父容器了
                        getHolder().setFixedSize(mVideoWidth, mVideoHeight);

                        // requestLayout makes onMeasure run again with the new video size.
                        requestLayout();
                    }
                    // The event is posted even when a dimension is zero.
                    postMessage(MEDIA_SET_VIDEO_SIZE, width, height);
                }
            };
            mMediaPlayer.setOnVideoSizeChangedListener(ovscl);
        }
    }


    private void setOnErrorListener() {
        if (mMediaPlayer != null) {
            CYouPlayer.OnErrorListener oel = new CYouPlayer.OnErrorListener() {
                @Override
                public boolean onError(CYouPlayer mp, int what, int extra) {
                    // what and extra pass through unchanged as arg1 and arg2.
                    postMessage(MEDIA_ERROR, what, extra);
                    return true;
                }
            };
            mMediaPlayer.setOnErrorListener(oel);
        }
    }

    private void setOnInfoListener() {
        if (mMediaPlayer != null) {
            CYouPlayer.OnInfoListener oil = new CYouPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(CYouPlayer mp, int what, int extra) {
                    postMessage(MEDIA_INFO, what, extra);
                    return true;
                }
            };
            mMediaPlayer.setOnInfoListener(oil);
        }
    }

    private void setOnLoadingPerListener() {
        if (mMediaPlayer != null) {
            CYouPlayer.OnLoadingPerListener olpl = new CYouPlayer.OnLoadingPerListener() {
                @Override
                public void onLoadingPer(CYouPlayer mp, int per) {
                    postMessage(MEDIA_LOADING_PER, per, per);
                }
            };
            mMediaPlayer.setOnLoadingPerListener(olpl);
        }
    }


    //设置輸入
    public void setDataSource(Context context, Uri uri) {
        // A null context or uri is ignored without any event. Any exception from the player,
        // including the one thrown when no player was created, becomes MEDIA_ERROR with what 1 and
        // extra 0.
        if ((context != null) && (uri != null)) {
            try {
                mMediaPlayer.setDataSource(context, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
                postMessage(MEDIA_ERROR, 1, 0);

            }
        }
    }

    //设置輸入
    public void setDataSource(Context context, Uri uri, boolean isLive) {
        // Same handling as the two-argument form, with isLive passed on to the player.
        if ((context != null) && (uri != null)) {
            try {
                mMediaPlayer.setDataSource(context, uri, isLive);
            } catch (Exception ex) {
                ex.printStackTrace();
                postMessage(MEDIA_ERROR, 1, 0);

            }
        }
    }

    //准备
    public void prepare() {
        // Failures are reported as in setDataSource, as MEDIA_ERROR 1, 0.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
                postMessage(MEDIA_ERROR, 1, 0);
            }
        }
    }

    //异步准备
    public void prepareAsync() {
        if (mMediaPlayer != null) {
            try {
                // Success comes later through the prepared callback as MEDIA_PREPARED; a failure
                // to start preparing is posted as MEDIA_ERROR 1, 0 without printing a stack trace.
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                postMessage(MEDIA_ERROR, 1, 0);
            }
        }

    }

    public void start() {
        // Unlike the setup calls, failures in start, pause, stop and seekTo are only printed and
        // never reach the listener.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    public void pause() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public void stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public void setWakeMode(Context context, int mode) {
        if (mMediaPlayer != null)
            mMediaPlayer.setWakeMode(context, mode);
    }


    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mMediaPlayer != null)
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }


    /**
     * The queries return 0, false or null when no player exists, for example after a release has
     * finished.
     */
    public int getVideoWidth() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
    }


    public int getVideoHeight() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
    }


    public boolean isPlaying() {
        return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(msec);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    public int getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }


    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    //获取媒体元数据
    public Map<String, String> getMetadata() {
        return mMediaPlayer == null ? null : mMediaPlayer.getMetadata();
    }


    public void reset() {
        if (null != mMediaPlayer) {

            mMediaPlayer.reset();
        }
    }

    public void release() {
        //销毁播放器的操作放在子线程中进行

        if (mMediaPlayer == null) {
            // With no player there is nothing to release, but the listener still gets
            // MEDIA_RELEASED_OK, provided initPlayer has already created the handler.
            postMessage(MEDIA_RELEASED_OK, 0, 0);
            return;
        }
        // A second call while a release is running does nothing, so only one MEDIA_RELEASED_OK is
        // sent for it.
        if (!mIsPlayerReleasing) {
            mIsPlayerReleasing = true;
            // The player is captured so the thread releases this instance even if initPlayer
            // replaces mMediaPlayer in the meantime.
            final CYouPlayer player = mMediaPlayer;
            Thread releaseThread = new Thread() {
                @Override
                public void run() {
                    player.release();
                    // State is cleared only if no newer player was created during the release;
                    // otherwise the new player and its flag are left alone.
                    if (mMediaPlayer == player) {
                        mIsPlayerReleasing = false;
                        //释放播放器引用
                        mMediaPlayer = null;
                    }
                    postMessage(MEDIA_RELEASED_OK, 0, 0);
                }
            };
            //移除播放器事件消息
            if (mEventHandler != null) {
                // Drops every pending event before the thread starts, so queued callbacks from the
                // old player are not delivered; the MEDIA_RELEASED_OK posted by the thread is
                // queued after this.
                mEventHandler.removeCallbacksAndMessages(null);
            }
            releaseThread.start();
        }
    }

    /**
     * 设置音频类型
     *
     * @param streamtype 音频流类型
     */
    public void setAudioStreamType(int streamtype) {
        if (mMediaPlayer != null)
            mMediaPlayer.setAudioStreamType(streamtype);

    }

    //设置是否无限循环
    public void setLooping(boolean looping) {
        // Only the local flag changes; the repeat is done by the handler's MEDIA_PLAYBACK_COMPLETE
        // branch.
        mIsLooping = looping;
    }

    //是否在无限循环播放
    public boolean isLooping() {
        return mIsLooping;
    }

    //获取截屏
    public Bitmap getScreenShot() {
        return mMediaPlayer != null ? mMediaPlayer.getScreenShot() : null;
    }

    //设置左右声道的音量大小
    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }


    }

    // Handler消息事件
    private void postMessage(int ev, int val1, int val2) {
        // Only the code and two ints travel; msg.obj is never set.
        Message msg = new Message();
        msg.what = ev;
        msg.arg1 = val1;
        msg.arg2 = val2;
        // Events posted before initPlayer has created the handler are silently dropped.
        if (mEventHandler != null) {
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * The Handler is built without a Looper argument, so it delivers on the Looper of the thread
     * that ran initPlayer, and every listener call comes from that thread.
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MEDIA_PREPARED:
                    // Player events need a listener, a live player and no release in progress;
                    // otherwise they are dropped.
                    if ((mIListener != null) && (mMediaPlayer != null) && (!mIsPlayerReleasing)) {
                        mIListener.onPrepared(mIMediaPlayer);
                    }
                    break;
                case MEDIA_PLAYBACK_COMPLETE:
                    //UI层回调
                    if ((mIListener != null) && (mMediaPlayer != null) && (!mIsPlayerReleasing)) {
                        mIListener.onCompletion(mIMediaPlayer);
                    }
                    // Looping restarts even when the listener was skipped; start() does nothing
                    // without a player.
                    if (mIsLooping) {
                        //再次调用开始播放
                        start();
                    }
                    break;
                case MEDIA_BUFFERING_UPDATE:
                    if ((mIListener != null) && (mMediaPlayer != null) && (!mIsPlayerReleasing)) {
                        mIListener.onBufferingUpdate(mIMediaPlayer, msg.arg1);
                    }
                    break;
                case MEDIA_SEEK_COMPLETE:
                    // Seek completion only needs a listener, so it is delivered even during or
                    // after a release.
                    if (mIListener != null) {
                        mIListener.onSeekComplete(mIMediaPlayer);
                    }
                    break;
                case MEDIA_SET_VIDEO_SIZE:

                    if ((mIListener != null) && (mMediaPlayer != null) && (!mIsPlayerReleasing)) {
                        mIListener.onVideoSizeChanged(mIMediaPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                case MEDIA_ERROR:

                    if ((mIListener != null) && (mMediaPlayer != null) && (!mIsPlayerReleasing)) {
                        // The boolean returned by the listener's onError and onInfo is not used.
                        mIListener.onError(mIMediaPlayer, msg.arg1, msg.arg2);
                    }
                    break;
                case MEDIA_INFO:
                    if ((mIListener != null) && (mMediaPlayer != null) && (!mIsPlayerReleasing)) {
                        mIListener.onInfo(mIMediaPlayer, msg.arg1, msg.arg2);
                    }
                    break;

                // Surface events only need a listener and arrive whatever the player state.
                case VIEW_CREATED:
                    if ((mIListener != null)) {
                        mIListener.viewCreated();
                    }
                    break;

                case VIEW_CHANGED:
                    if ((mIListener != null)) {
                        mIListener.viewChanged(msg.arg1, msg.arg2);
                    }
                    break;
                case VIEW_DESTROYED:
                    if ((mIListener != null)) {
                        mIListener.viewDestroyed();
                    }
                    break;
                case MEDIA_LOADING_PER:
                    if ((mIListener != null) && (mMediaPlayer != null) && (!mIsPlayerReleasing)) {
                        mIListener.onLoadingPer(mIMediaPlayer, msg.arg1);
                    }
                    break;
                case MEDIA_RELEASED_OK:
                    if (mIListener != null) {
                        // The argument is mIMediaPlayer, which is this view, even though the
                        // player inside it is gone.
                        mIListener.onPlayerReleased(mIMediaPlayer);
                    }
                    break;
                default:
                    //空操作
                    break;

            }

        }
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int framformat, int w, int h) {

            // w and h are the new surface size in pixels, passed as arg1 and arg2.
            postMessage(VIEW_CHANGED, w, h);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // The display is set only while a player exists.
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
            postMessage(VIEW_CREATED, 0, 0);
        }

        // Only posts an event; nothing is done to the player here.
        public void surfaceDestroyed(SurfaceHolder holder) {
            //destroy时会回调本函数
            postMessage(VIEW_DESTROYED, 0, 0);
        }
    };

}
