/*
 * Wraps the Android MediaPlayer in a SurfaceView behind the CYouIMediaPlayer interface, with its
 * own state machine. Before the player gets a URL, an HTTP request follows any redirect. Errors,
 * end of a live stream, or loss of the surface trigger a retry on a worker thread that resets and
 * re-prepares the player. MediaPlayer, timer and surface callbacks become Messages posted to
 * EventHandler, which updates state and forwards events to the CYouIMediaPlayerListener. Expected
 * order: initPlayer, setDataSource, prepare or prepareAsync, start, and finally release, which
 * finishes on a background thread.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 系统自带播放器
 *
 */
class CYouSystemMediaPlayerView extends SurfaceView implements CYouIMediaPlayer
{
	private String TAG                          = "CYouSystemMediaPlayerView";
	private MediaPlayer mMediaPlayer            = null;
	private CYouIMediaPlayerListener mIListener = null;
	private CYouIMediaPlayer mIMediaPlayer      = null;
	private int mVideoWidth                     = 0;
	private int mVideoHeight                    = 0;
	private Uri mUri                            = null;
	/**
	 * URL actually handed to MediaPlayer; doHttpRequest sets it to mUri, or to the final URL when
	 * the request was redirected.
	 */
	private Uri mNewUri                         = null;
	private boolean mIsLive                     = false;
	/**
	 * Set when a retry calls prepareAsync and cleared by MEDIA_PREPARED, so that handler resumes
	 * playback instead of announcing a first preparation.
	 */
	private boolean mIsRetry                    = false;
	/**
	 * The caller's pause intent, kept across retries; isPlaying and the MEDIA_PREPARED handler use
	 * it to choose between playing and paused after a reset.
	 */
	private boolean mIsPaused                   = false;
	/**
	 * Incremented once per non-live retry and reset to 0 when a preparation succeeds with a known
	 * size; the error listener stops retrying once it reaches 3.
	 */
	private int mNonLiveRetryCount              = 0;
	private Timer mTimer                        = null;
	private Context mContext                    = null;
	/**
	 * Set by release and cleared only by initPlayer; prepare, prepareAsync and the retry threads
	 * check it after each blocking step and stop early.
	 */
	private boolean mIsCancel                   = false;
	private HttpURLConnection mConn             = null;
	private EventHandler mEventHandler          = null;
	private SurfaceHolder mSurfaceHolder        = null;
	private boolean mScreenOn                   = true;
	/**
	 * Whether the listener was last sent loading 0 (buffering) rather than 100; each sender checks
	 * it first, so no notification is sent twice in a row.
	 */
	private boolean mIsBuffering                = false;
	private Map<String, String> mMetadata       = null;
	private boolean mIsVideoHasPrepared         = false;
	private boolean mIsVideoSizeKnown           = false;
	/**
	 * Playback position saved before a non-live retry resets the player; getCurrentPosition
	 * reports it during the retry, and the player seeks back to it afterwards.
	 */
	private int mCurrentPosition                = 0;
	// System MediaPlayer下的音量控制
	private float mLeftVolume                   = 1.0f;
	private float mRightVolume                  = 1.0f;
	
	private boolean mIsPlayerReleasing          = false;
	/**
	 * Static, so it is shared by every instance: the number of players inside MediaPlayer.release.
	 * prepareAsync waits, for up to 20 s, for it to return to 0.
	 */
	public static int mMediaPlayerReleasing     = 0;
	
	/**
	 * Set when the surface is destroyed during playback; start then skips the real player start,
	 * and surfaceCreated retries to rebuild playback on the new surface.
	 */
	private boolean mIsSurfaceDestroyedRetry    = false;
	/**
	 * True once the listener has received onPrepared; later preparations caused by retries resume
	 * playback instead of repeating the callback.
	 */
	private boolean mIsPostPrepared             = false;
	private Thread mPrepareThread               = null;
	private Thread mRetryThread                 = null;
	
	/**
	 * The numeric order matters: isInPlaybackState treats every value from PREPARED (3) upward,
	 * including RETRYING and RETRYED, as playable, and the loading timer acts only above PREPARED.
	 */
	private int mCurrentState = STATE_IDLE;
	private static final int STATE_ERROR               = -1;
	private static final int STATE_IDLE                = 0;
	private static final int STATE_INITIALIZED         = 1;
	private static final int STATE_PREPARING           = 2;
	private static final int STATE_PREPARED            = 3;
	private static final int STATE_PLAYING             = 4;
	private static final int STATE_PAUSED              = 5;
	private static final int STATE_PLAYBACK_COMPLETED  = 6;
	private static final int STATE_RETRYING            = 7;
	private static final int STATE_RETRYED             = 8;
	
	/**
	 * Surface events share the Message.what space with the MEDIA_ codes below, so each value must
	 * stay distinct.
	 */
	private static final int VIEW_CREATED              = 10;
	private static final int VIEW_CHANGED              = 20;
	private static final int VIEW_DESTROYED            = 40;
	
	private static final int MEDIA_NOP                 = 0;
    private static final int MEDIA_PREPARED            = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE   = 2;
    private static final int MEDIA_BUFFERING_UPDATE    = 3;
    private static final int MEDIA_SEEK_COMPLETE       = 4;
    private static final int MEDIA_SET_VIDEO_SIZE      = 5;
    private static final int MEDIA_ERROR               = 100;
    private static final int MEDIA_INFO                = 200;
    private static final int MEDIA_LOADING_PER         = 400;
    private static final int MEDIA_RELEASED_OK         = 800;
    
    public CYouSystemMediaPlayerView(Context context, CYouIMediaPlayerListener iListener)
    {
    	super(context);
    	mIListener = iListener;
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Fits the video's aspect ratio inside the space offered by the parent. Example: a
		// 1280x720 video in a 1000x1000 spec gives 1280*1000 > 720*1000, so height becomes
		// 720*1000/1280 = 562 by integer division. With an unknown size (0x0) the default size is
		// kept.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		
		if(mVideoWidth > 0 && mVideoHeight > 0)
		{
			if(mVideoWidth * height > mVideoHeight * width)
	        {
	            height = mVideoHeight * width / mVideoWidth;
	        }
	        else if(mVideoWidth * height < mVideoHeight * width)
	        {
	            width = mVideoWidth * height / mVideoHeight;
	        }
		}
		
		setMeasuredDimension(width, height);
	}
    
    /**
     * Must run before any other method: mMediaPlayer, mEventHandler and mMetadata stay null until
     * it does. It restores every flag, so one view can be reused after release. The no-argument
     * Handler binds to the calling thread's Looper, and listener callbacks run on that thread.
     */
    public void initPlayer()
    {
    	mVideoWidth                    = 0;
    	mVideoHeight                   = 0;
    	mUri                           = null;
    	mNewUri                        = null;
    	mIsLive                        = false;
    	mIsRetry                       = false;
    	mIsPaused                      = false;
    	mNonLiveRetryCount             = 0;
    	mTimer                         = null;
    	mIsCancel                      = false;
    	mConn                          = null;
    	mSurfaceHolder                 = null;
    	mScreenOn                      = true;
    	mIsBuffering                   = false;
    	mMetadata                      = null;
    	mIsVideoHasPrepared            = false;
    	mIsVideoSizeKnown              = false;
    	mCurrentPosition               = 0;
    	mIsPlayerReleasing             = false;
    	mIsSurfaceDestroyedRetry       = false;
    	mIsPostPrepared                = false;
    	mPrepareThread                 = null;
    	mRetryThread                   = null;
    	
        mMediaPlayer                   = new MediaPlayer();
        mEventHandler                  = new EventHandler();
        mMetadata                      = new HashMap<String, String>();
        
        // The interface reference passed back in every listener callback.
        mIMediaPlayer                  = this;
        
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(mSHCallback);
        // Reapplies the last volume set through setVolume, which survives initPlayer.
        mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
        
        setOnPreparedListener();
        setOnCompletionListener();
        setOnBufferingUpdateListener();
        setOnSeekCompleteListener();
        setOnVideoSizeChangedListener();
        setOnErrorListener();
        setOnInfoListener();
        // Starts the 500 ms buffering watcher; stop and release cancel it, and only a new
        // initPlayer restarts it.
        setOnLoadingPerListener();
        
        mCurrentState = STATE_IDLE;
    }
    
    private void setOnPreparedListener()
    {
    	if(mMediaPlayer != null)
    	{
	    	OnPreparedListener opl = new OnPreparedListener()
	    	{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					postMessage(MEDIA_PREPARED, 0, 0);	
				}
			};
			mMediaPlayer.setOnPreparedListener(opl);
    	}
    }
    
    private void setOnCompletionListener()
    {
    	if(mMediaPlayer != null)
    	{
	    	OnCompletionListener ocl = new OnCompletionListener()
	    	{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					Log.d(TAG, "onCompletion "+mCurrentState);
					// For a live stream, reaching the end is treated as a broken connection and
					// retried instead of being reported as completion.
					if(mIsLive == false)
						postMessage(MEDIA_PLAYBACK_COMPLETE, 0, 0);
					else
						handleRetry();
				}
			};
			mMediaPlayer.setOnCompletionListener(ocl);
    	}
    }
    
    private void setOnBufferingUpdateListener()
    {
    	if(mMediaPlayer != null)
    	{
	    	OnBufferingUpdateListener obul = new OnBufferingUpdateListener()
	    	{
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent)
				{
					postMessage(MEDIA_BUFFERING_UPDATE, percent, percent);
				}
			};
			mMediaPlayer.setOnBufferingUpdateListener(obul);
    	}
    }
    
    private void setOnSeekCompleteListener()
    {
    	if(mMediaPlayer != null)
    	{
	    	OnSeekCompleteListener oscl = new OnSeekCompleteListener()
	    	{	
				@Override
				public void onSeekComplete(MediaPlayer mp)
				{
					postMessage(MEDIA_SEEK_COMPLETE, 0, 0);
				}
			};
			mMediaPlayer.setOnSeekCompleteListener(oscl);
    	}
    }
    
    private void setOnVideoSizeChangedListener()
    {
    	if(mMediaPlayer != null)
    	{
	    	OnVideoSizeChangedListener ovscl = new OnVideoSizeChangedListener()
	    	{
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
				{
					mVideoWidth = width;
					mVideoHeight = height;
					
					// A 0 width or height means no video size yet, so the surface buffer size and
					// layout are left alone; the message is still posted.
					if(mVideoWidth != 0 && mVideoHeight != 0)
					{
						getHolder().setFixedSize(mVideoWidth, mVideoHeight);
						requestLayout();
					}
					
					postMessage(MEDIA_SET_VIDEO_SIZE, width, height);
				}
			};
			mMediaPlayer.setOnVideoSizeChangedListener(ovscl);
    	}
    }
    
    private void setOnErrorListener()
    {
    	if(mMediaPlayer != null)
    	{
	    	OnErrorListener oel = new OnErrorListener()
	    	{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					// Errors while IDLE are ignored. A non-live stream retries while the count is
					// 0, 1 or 2, so the fourth consecutive failure is reported. A live stream
					// retries without limit.
					if(mCurrentState != STATE_IDLE)
					{
					Log.d(TAG, "error: " + what + "," + extra);
					// 非直播最多重试3次，直播一直重试
					if(mIsLive == false)
					{
						if(mNonLiveRetryCount < 3)
							handleRetry();
						else
							postMessage(MEDIA_ERROR, what, extra);
					}
					else
						handleRetry();
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			};
			mMediaPlayer.setOnErrorListener(oel);
    	}
    }
    
    private void setOnInfoListener(){
        if (mMediaPlayer != null){
        	OnInfoListener oil = new OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra){
                    postMessage(MEDIA_INFO, what, extra);
                    return true;
                }
            };
            mMediaPlayer.setOnInfoListener(oil);
        }
    }
    
    private void setOnLoadingPerListener()
    {
    	if(mMediaPlayer != null)
    	{
    		// Runs on the Timer's own thread every 500 ms, starting at once. The first tick after
    		// playback begins reports buffering start. After that, 4 consecutive ticks (about 2 s)
    		// of retrying, or an unchanged position while not paused or completed, report
    		// buffering start. Any movement reports buffering end (100).
    		TimerTask task = new TimerTask()
    		{
    			private int count             = 0;
    			private int previousPosition  = 0;
    			private boolean isFirstStart  = true;
    			
				@Override
				public void run()
				{
					if(mMediaPlayer != null)
					{
						if(mCurrentState > STATE_PREPARED)
						{
							if(isFirstStart == true)
							{
								isFirstStart = false;
								if(mIsBuffering == false)
				            	{
				            		mIsBuffering = true;
				            		postMessage(MEDIA_LOADING_PER, 0, 0);
				            	}
							}
							else
							{
								if(mCurrentState == STATE_RETRYING ||
									(mCurrentState != STATE_PAUSED && mCurrentState != STATE_PLAYBACK_COMPLETED &&
									getCurrentPosition() == previousPosition))
								{
									count++;
									if(count == 4)
									{
										if(mIsBuffering == false)
						            	{
						            		mIsBuffering = true;
						            		postMessage(MEDIA_LOADING_PER, 0, 0);
						            	}
										count = 0;
									}
								}
								else
								{
									count = 0;
									if(mIsBuffering == true)
					            	{
					            		mIsBuffering = false;
					            		postMessage(MEDIA_LOADING_PER, 100, 100);
					            	}
								}
								
								// Updated on every tick so the next tick compares against the
								// latest position.
								previousPosition = getCurrentPosition();
							}
						}
					}
				}
    			
    		};
    		
    		mTimer = new Timer();
    		mTimer.schedule(task, 0, 500);
    	}
    }
    
    /**
     * Requests mUri with a 5 s connect timeout and returns the HTTP status, or -1 after a 1 s
     * pause if anything throws. If the connection ends at a different URL, that URL goes into
     * mNewUri. The connection is kept in mConn so stop, reset and stopMediaPlayer can disconnect
     * it from another thread.
     */
    private int doHttpRequest()
    { 
    	mNewUri = mUri;
    	int resCode = -1;
    	    	
    	try
    	{ 
    		URL url = new URL(mUri.toString());
    		
    		mConn = (HttpURLConnection) url.openConnection();
    		mConn.setConnectTimeout(5000);
    		mConn.connect();
    		mConn.setInstanceFollowRedirects(true);
    		resCode = mConn.getResponseCode();
    		if(!mConn.getURL().toString().equals(mUri.toString()))
    			mNewUri = Uri.parse(mConn.getURL().toString());
    		return resCode;
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    		// sleep a moment for re-connect
    		try
    		{
    			Thread.sleep(1000);
    		}
    		catch(Exception ex2){}
    		return resCode;
    	}
    	finally
    	{
    		if(mConn != null)
        	{
        		mConn.disconnect();
        		mConn = null;
        	}
    	}
    }
    
    /**
     * Keeps the screen on while recovering. Setting RETRYING before starting the thread means
     * repeated error or completion callbacks during one retry start no second thread. The thread
     * later sets RETRYED, or posts an error.
     */
    private void handleRetry()
    {
    	if(mSurfaceHolder != null && mScreenOn)
    		mSurfaceHolder.setKeepScreenOn(true);
    	 
    	if(mCurrentState != STATE_RETRYING)
    	{
    		mCurrentState = STATE_RETRYING;
	    	
	    	mRetryThread = new Thread()
	    	{
	    		public void run()
	    		{
	    			if(mIsLive == false)
			    		handleNonLiveRetry();
			    	else
			    		handleLiveRetry();
	    		};
	    	};
	    	mRetryThread.start();
    	}
    }
    
    private void handleNonLiveRetry()
    {
    	mNonLiveRetryCount++;
		if(mIsBuffering == false)
		{
			mIsBuffering = true;
			postMessage(MEDIA_LOADING_PER, 0, 0);
		}
		
		// Saved only when positive, so a player already reporting 0 does not erase the position
		// from an earlier attempt.
		int position = mMediaPlayer.getCurrentPosition();
		if(position > 0)
			mCurrentPosition = position;
		
		Log.d(TAG, "reset");
		// reset returns MediaPlayer to its idle state, which setDataSource requires.
		mMediaPlayer.reset();
		Log.d(TAG, "reset ok");
		
		if(mIsCancel == false)
		{
			mIsVideoHasPrepared = false;
			mIsVideoSizeKnown = false;
			mIsRetry = true;
			
			if(mSurfaceHolder != null && mScreenOn)
	    		mSurfaceHolder.setKeepScreenOn(true);
			
	    	try
	    	{
	    		Log.d(TAG, "non-live retry " + mNonLiveRetryCount);
	    		
	    		mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
	    		// Reuses the URL from the earlier probe; non-live retries make no new HTTP
	    		// request.
	    		mMediaPlayer.setDataSource(mContext, mNewUri);
	    		mMediaPlayer.prepareAsync();
	    	}
	    	catch(Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    	
	    	// Set even if setDataSource or prepareAsync threw; the next MediaPlayer error will
	    	// drive another retry.
	    	mCurrentState = STATE_RETRYED;
		}
    }
    
    private void handleLiveRetry()
    {
    	if(mIsBuffering == false)
		{
			mIsBuffering = true;
			postMessage(MEDIA_LOADING_PER, 0, 0);
		}
		
		Log.d(TAG, "reset");
		mMediaPlayer.reset();
		Log.d(TAG, "reset ok");
		
		if(mIsCancel == false)
		{
			if(mSurfaceHolder != null && mScreenOn)
	    		mSurfaceHolder.setKeepScreenOn(true);
			
			// A live retry probes the URL again, both to pick up a new redirect target and to
			// detect that the stream has ended.
			int resCode = doHttpRequest();
			
			if(mIsCancel == false)
			{
				boolean isNotRedirect = mUri.toString().equals(mNewUri.toString()) ? true : false;
				// A 404 or 400 without redirection is taken as the end of the broadcast and
				// reported as error 1 with extra 7000 + code, for example 7404. Any other result,
				// including -1 from a failed request, retries.
				if(isNotRedirect && (resCode == 404 || resCode == 400))
				{
					Log.d(TAG, "live over");
					
					if(mIsBuffering == true)
					{
						mIsBuffering = false;
						postMessage(MEDIA_LOADING_PER, 100, 100);
					}
					
					// 转播结束
					postMessage(MEDIA_ERROR, 1, 7000 + resCode);
				}
		    	else
		    	{
		    		Log.d(TAG, "live retry");
		    		
		    		mIsRetry = true;
		    		
		    		try
			    	{
			    		mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
			    		// 关键步骤: set the new url
			    		mMediaPlayer.setDataSource(mContext, mNewUri);
			    		mMediaPlayer.prepareAsync();
			    	}
			    	catch(Exception ex)
			    	{
			    		ex.printStackTrace();
			    	}
		    		
		    		mCurrentState = STATE_RETRYED;
		    	}
			}
		}	
    }
    
    /**
     * Stops the buffering timer, aborts any HTTP probe in flight and clears the keep-screen-on
     * flag. Shared by stop and release.
     */
    private void stopMediaPlayer()
    {
    	if(mTimer != null)
        {
        	mTimer.cancel();
        	mTimer = null;
        }
        
        if(mConn != null)
        {
        	mConn.disconnect();
        	mConn = null;
        }
        
        // screen light on to default
        if(mSurfaceHolder != null)
        	mSurfaceHolder.setKeepScreenOn(false);
    }
   
    @Override
	public void setDataSource(Context context, Uri uri)
	{
    	// Accepted only in IDLE with non-null arguments; anything else is silently ignored.
    	// MediaPlayer's own data source is set later, in prepare or prepareAsync, after the URL
    	// probe.
    	if(mCurrentState == STATE_IDLE && context != null && uri != null)
		{
			mContext = context;
			mUri = uri;
			mIsLive = false;
			// g_url is one of the metadata keys exposed by getMetadata, along with g_duration,
			// v_width and v_height.
			mMetadata.put("g_url", mUri.toString());
			Log.d(TAG, "setDataSource:" + uri.toString());
			
			mCurrentState = STATE_INITIALIZED;
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri, boolean isLive)
	{
		if(mCurrentState == STATE_IDLE && context != null && uri != null)
		{
			mContext = context;
			mUri = uri;
			mIsLive = isLive;
			mMetadata.put("g_url", mUri.toString());
			Log.d(TAG, "setDataSource:" + uri.toString() + " isLive:" + isLive);
			
			mCurrentState = STATE_INITIALIZED;
		}
	}

	@Override
	public void prepare()
	{
		// Blocks the calling thread for the HTTP probe and for MediaPlayer.prepare.
		if(mCurrentState == STATE_INITIALIZED)
		{
			mCurrentState = STATE_PREPARING;
			
			Log.d(TAG, "prepare");
			
			doHttpRequest();
			
			if(mIsCancel == true)
	    	{
	    		Log.d(TAG, "prepare return");
	    		return;
	    	}
			
			try
			{
				Log.d(TAG, "set real url:" + mNewUri.toString());
				mMediaPlayer.setDataSource(mContext, mNewUri);
				mMediaPlayer.prepare();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				postMessage(MEDIA_ERROR, 1, 0);
			}
			
			Log.d(TAG, "prepare ok");
			
			// Reached even when preparation failed; the posted MEDIA_ERROR later moves the state
			// to ERROR when the handler processes it.
			mCurrentState = STATE_PREPARED;
		}
	}

	@Override
	public void prepareAsync()
	{
		if(mCurrentState == STATE_INITIALIZED)
		{
			mCurrentState = STATE_PREPARING;
			
			// Keeps the thread reference so release can join it before freeing the player.
			// Preparation finishes when onPrepared posts MEDIA_PREPARED.
			mPrepareThread = new Thread()
	    	{	
	    		public void run()
	        	{    
	        		Log.d(TAG, "prepareAsync");
	        		
	        		doHttpRequest();
	        		
	        		Log.d(TAG, "wait for " + mMediaPlayerReleasing + " players to release");
	        		
	        		long timebase = System.currentTimeMillis();
	        		// Polls every 500 ms while other instances are releasing their players, and
	        		// gives up after 20 s or on cancel.
	        		while(mMediaPlayerReleasing != 0 && mIsCancel == false)
	        		{
	        			if(System.currentTimeMillis() - timebase >= 20000) {
	        			    break;
	        			}
	        			
	        			try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	        		}
	    			
	        		if(mIsCancel == true)
	        		{
	        			Log.d(TAG, "prepareAsync return");
	        			return;
	        		}
	        		
	        		try
	        		{
	        			Log.d(TAG, "set real url:" + mNewUri.toString());
	        			mMediaPlayer.setDataSource(mContext, mNewUri);
	        			mMediaPlayer.prepareAsync();
	        		}
	        		catch(Exception ex)
	        		{
	    				ex.printStackTrace();
	    				postMessage(MEDIA_ERROR, 1, 0);
	        		}
	        		
	        		Log.d(TAG, "prepareAsync ok");
	        	}
	    	};
	    	
	    	mPrepareThread.start();
		}
	}

	@Override
	public void start()
	{
		if(isInPlaybackState())
		{
			mIsPaused = false;
			
			try
			{
				Log.d(TAG, "start");
				// After the surface was lost, the player is not started; the state still becomes
				// PLAYING, and the retry from surfaceCreated resumes playback because mIsPaused is
				// false.
				if(mIsSurfaceDestroyedRetry == false)
					mMediaPlayer.start();
				mCurrentState = STATE_PLAYING;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void pause()
	{	
		if(isInPlaybackState())
		{
			// Recorded even when the player is not playing, for example mid-retry, so the
			// recovered player ends up PAUSED instead of playing.
			mIsPaused = true;
			
			if(mMediaPlayer.isPlaying())
			{
				try
				{
					Log.d(TAG, "pause");
					mMediaPlayer.pause();
					mCurrentState = STATE_PAUSED;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void stop()
	{	
		// Leaves the view in IDLE, ready for a new setDataSource. Pending messages are dropped so
		// stale events never reach the listener. The buffering timer stays cancelled until
		// initPlayer.
		if(mMediaPlayer != null)
		{
			Log.d(TAG, "stop");
			
			stopMediaPlayer();
			mIsSurfaceDestroyedRetry = false;
			
			try
			{
				mMediaPlayer.stop();
				mMediaPlayer.reset();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			if(mEventHandler != null)
	        	mEventHandler.removeCallbacksAndMessages(null);
			
			mCurrentState = STATE_IDLE;
		}
	}

	@Override
	public void setWakeMode(Context context, int mode)
	{
		if(mMediaPlayer != null)
			mMediaPlayer.setWakeMode(context, mode);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		if(mMediaPlayer != null)
		{
			// Stored so retries know whether to force the screen on while they run.
			mScreenOn = screenOn;
			mMediaPlayer.setScreenOnWhilePlaying(screenOn);
		}
	}

	@Override
	public int getVideoWidth()
	{	
		return isInPlaybackState() ? mMediaPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight()
	{	
		return isInPlaybackState() ? mMediaPlayer.getVideoHeight() : 0;
	}

	@Override
	public boolean isPlaying()
	{
		boolean isPlaying = false;
		
		if(mMediaPlayer != null)
		{
			// During a retry the player has been reset and reports false, so the caller's intent
			// (not paused) is returned instead.
			if(mCurrentState == STATE_RETRYING || mCurrentState == STATE_RETRYED)
			{
				if(mIsPaused == false)
					isPlaying = true;
				else
					isPlaying = false;
			}
			else
				isPlaying = mMediaPlayer.isPlaying();
		}	
		
		return isPlaying;
	}

	@Override
	public void seekTo(int msec)
	{
		if(mIsLive == false)
		{
			// hh, mm and ss only format the log line. Example: 3725000 ms gives 3725 s, which is
			// 1:2:5. Live streams ignore seeking.
			int ns = msec/1000;
			int hh = ns/3600;
			int mm = ns%3600/60;
			int ss = ns%60;
			
			if (isInPlaybackState()) 
			{
				try
				{
					Log.d(TAG, "seekTo:("+hh+":"+mm+":"+ss+")");
					mMediaPlayer.seekTo(msec);
				}
				catch(IllegalStateException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public int getDuration()
	{
		return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition()
	{
		int position = 0;
		
		if (isInPlaybackState())
		{
			// While a non-live stream retries, the saved position is returned; while a live stream
			// retries, 0 is returned; otherwise the player is asked directly. The buffering timer
			// thread also calls this.
			if(mIsLive == false &&
					(mCurrentState == STATE_RETRYING || mCurrentState == STATE_RETRYED))
			{
				position = mCurrentPosition;
			}
			else if(!(mIsLive == true &&
					(mCurrentState == STATE_RETRYING || mCurrentState == STATE_RETRYED)))
				position = mMediaPlayer.getCurrentPosition();
		}
		
		return position;
	}

	@Override
	public Map<String, String> getMetadata()
	{
		// Returns the same map the handler keeps writing to, not a snapshot.
		return mMediaPlayer == null ? null : mMetadata;
	}

	@Override
	public void reset()
	{
		// Returns to IDLE without releasing the player; mUri and mIsLive are kept, but
		// setDataSource must be called again before preparing.
		if(mConn != null)
		{
    		mConn.disconnect();
    		mConn = null;
    	}
		
		mMediaPlayer.reset();
		
		mIsVideoHasPrepared    = false;
		mIsVideoSizeKnown      = false;
		mIsSurfaceDestroyedRetry = false;
		mIsPaused              = false;
		mIsPostPrepared        = false;
		
		if(mEventHandler != null)
        	mEventHandler.removeCallbacksAndMessages(null);
		
		mCurrentState = STATE_IDLE;
	}

	@Override
	public void release()
	{
		// Set first so running prepare or retry threads stop at their next check. The worker
		// thread then joins them, so the player is not freed while they still call it.
		mIsCancel                = true;
		mIsSurfaceDestroyedRetry = false;
		
		if(mMediaPlayer != null && mIsPlayerReleasing == false)
		{
			mIsPlayerReleasing = true;
			
			new Thread()
			{
				public void run()
				{
					Log.d(TAG, "release");
					if(mPrepareThread != null && mPrepareThread.isAlive() == true)
					{
						Log.d(TAG, "join prepare thread");
						try
						{
							mPrepareThread.join();
						}
						catch(InterruptedException ex)
						{
							ex.printStackTrace();
						}
					}
					
					if(mRetryThread != null && mRetryThread.isAlive() == true)
					{
						Log.d(TAG, "join retry thread");
						try
						{
							mRetryThread.join();
						}
						catch(InterruptedException ex)
						{
							ex.printStackTrace();
						}
					}
					
					stopMediaPlayer();
					
					// Counts this release so prepareAsync in other instances waits until it
					// finishes.
					mMediaPlayerReleasing++;

					mMediaPlayer.release();
					
					mMediaPlayerReleasing--;
					mIsPlayerReleasing = false;
					mMediaPlayer = null;
					
					// Listeners learn of the release through onPlayerReleased once
					// MediaPlayer.release has returned.
					postMessage(MEDIA_RELEASED_OK, 0, 0);	
					Log.d(TAG, "release ok");
				}
			}.start();
			
			if(mEventHandler != null)
	        	mEventHandler.removeCallbacksAndMessages(null);
			
			mIsPostPrepared = false;
			// The state becomes IDLE at once, while the player is still being freed, so playback
			// queries return 0 from here on.
			mCurrentState = STATE_IDLE;
		}
	}

	@Override
	public void setAudioStreamType(int streamtype)
	{
		if(mMediaPlayer != null)
			mMediaPlayer.setAudioStreamType(streamtype);
	}

	@Override
	public void setLooping(boolean looping)
	{
		if(mMediaPlayer != null)
			mMediaPlayer.setLooping(looping);
	}

	@Override
	public boolean isLooping()
	{
		return mMediaPlayer == null ? false : mMediaPlayer.isLooping();
	}

	@Override
	public Bitmap getScreenShot()
	{
		// This player does not capture frames; callers always get null.
		return null;
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{
		if(mMediaPlayer != null)
			mMediaPlayer.setVolume(leftVolume, rightVolume);
		// Stored even when no player exists, so initPlayer and each retry can reapply the volume
		// after a reset.
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
	}
	
	private boolean isInPlaybackState()
	{
		return (mMediaPlayer != null && mCurrentState >= STATE_PREPARED);
	}
	
	private void postMessage(int what, int arg1, int arg2)
	{
    	// Every callback, from MediaPlayer, timer, retry threads or surface, passes through here,
    	// so listener calls run on the handler's thread. Messages are dropped if there is no
    	// handler yet.
    	Message msg = new Message();
	    msg.what = what;
	    msg.arg1 = arg1;
	    msg.arg2 = arg2;
	    
	    if(mEventHandler != null)
    	    mEventHandler.sendMessage(msg);
	}
	
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			mSurfaceHolder = holder;
			if(mMediaPlayer != null)
				mMediaPlayer.setDisplay(holder);
			// A surface lost during playback is handled by a full retry on the new surface; the
			// flag is cleared so this happens once.
			if(mIsSurfaceDestroyedRetry == true)
			{
				handleRetry();
				mIsSurfaceDestroyedRetry = false;
			}
			postMessage(VIEW_CREATED, 0, 0);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		{
			postMessage(VIEW_CHANGED, w, h);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			mSurfaceHolder = null;
			postMessage(VIEW_DESTROYED, 0, 0);
			
			// Only loss of the surface during playback or later states (PLAYING and up) schedules
			// a rebuild; earlier states simply reattach the display on creation.
			if(mCurrentState >= STATE_PLAYING)
				mIsSurfaceDestroyedRetry = true;
		}	
	};
	
	private class EventHandler extends Handler
	{
		@Override
	    public void handleMessage(Message msg)
		{
	        switch(msg.what)
	        {
		        case MEDIA_PREPARED:
		        {	
		        	mCurrentState = STATE_PREPARED;
		        	
		        	// Prepared and video size arrive in either order, so both handlers check both
		        	// flags. Duration is stored only once both hold ("0" for live), and the retry
		        	// count resets because recovery succeeded.
		        	mIsVideoHasPrepared = true;
		        	if(mIsVideoHasPrepared && mIsVideoSizeKnown)
		        	{
		        		if(mIsLive == true)
		        			mMetadata.put("g_duration", "0");
		        		else
		        			mMetadata.put("g_duration", Integer.toString(getDuration()));
		        		mNonLiveRetryCount = 0;
		        	}
		        	
		        	// After a retry that follows an announced preparation, playback resumes or
		        	// stays paused as the caller left it, and non-live streams seek back to the
		        	// saved position.
		        	if(mIsRetry == true && mIsPostPrepared == true)
		        	{
		        		if(mIsPaused == false)
		        		{
		        			mMediaPlayer.start();
		        			
		        			mCurrentState = STATE_PLAYING;
		        		}
		        		else
		        			mCurrentState = STATE_PAUSED;
		        		
		        		if(mIsLive == false)
		        		{
		        			mMediaPlayer.seekTo(mCurrentPosition);
		        		}
		        	}
		        	else if(mIsPostPrepared == false)
		        	{
		        		if(mMediaPlayer.isPlaying())
		        		{
		        			mMediaPlayer.start();
			        		mMediaPlayer.pause();
		        		}
		        		// The listener gets onPrepared only for the first preparation;
		        		// mIsPostPrepared suppresses it after retries.
		        		if(mIListener != null)
		    	        	mIListener.onPrepared(mIMediaPlayer);
		        		
		        		mIsPostPrepared = true;
		        	}
		        	
	        		mIsRetry = false;
		        	
		            break;
		        }
		        
		        case MEDIA_PLAYBACK_COMPLETE:
		        {
		        	mCurrentState = STATE_PLAYBACK_COMPLETED;
		        	
		        	if(mIListener != null)
		            	mIListener.onCompletion(mIMediaPlayer);
		            break;
		        }
		        
		        case MEDIA_BUFFERING_UPDATE:
		        {
		        	if(mIListener != null)
		                mIListener.onBufferingUpdate(mIMediaPlayer, msg.arg1);
		        	 break;
		        }
		       
		        case MEDIA_SEEK_COMPLETE:
		        {
		        	if(mIListener != null)
		                mIListener.onSeekComplete(mIMediaPlayer);
					break;
		        }
		        
		        case MEDIA_SET_VIDEO_SIZE:
		        {    	
		        	mMetadata.put("v_width", Integer.toString(msg.arg1));
		        	mMetadata.put("v_height", Integer.toString(msg.arg2));
		        	mIsVideoSizeKnown = true;
		        	if(mIsVideoHasPrepared && mIsVideoSizeKnown)
		        	{
		        		if(mIsLive == true)
		        			mMetadata.put("g_duration", "0");
		        		else
		        			mMetadata.put("g_duration", Integer.toString(getDuration()));
		        		mNonLiveRetryCount = 0;
		        	}
		        	
		        	if(mIListener != null)
		                mIListener.onVideoSizeChanged(mIMediaPlayer, msg.arg1, msg.arg2);
		            break;
		        }
		        
		        case MEDIA_ERROR:   
		        {    	
		        	// ERROR (-1) is below PREPARED, so playback queries return 0 until the player
		        	// is reset or reinitialized.
		        	mCurrentState = STATE_ERROR;
		        	
		        	if(mIListener != null)
		                mIListener.onError(mIMediaPlayer, msg.arg1, msg.arg2);
		            break;
		        }
		        
		        case MEDIA_INFO:
		        {
		        	if(mIListener != null)
		                mIListener.onInfo(mIMediaPlayer, msg.arg1, msg.arg2);
		            break;
		        }
		        
		        case MEDIA_LOADING_PER:
		        {
		        	// arg1 is 0 when buffering starts and 100 when it ends.
		        	if(mIListener != null)
		        		mIListener.onLoadingPer(mIMediaPlayer, msg.arg1);
		        	break;
		        }
		        
		        case MEDIA_RELEASED_OK:
		        {
		        	if(mIListener != null)
		        		mIListener.onPlayerReleased(mIMediaPlayer);
		        	break;
		        }
		        
		        case VIEW_CREATED:
		        {
		        	if(mIListener != null)
		        		mIListener.viewCreated();
		        	break;
		        }
		        
		        case VIEW_CHANGED:
		        {
		        	if(mIListener != null)
		        		mIListener.viewChanged(msg.arg1, msg.arg2);
		        	break;
		        }
		        
		        case VIEW_DESTROYED:
		        {
		        	if(mIListener != null)
		        		mIListener.viewDestroyed();
		        	break;
		        }
	        }
		}
	}
}
