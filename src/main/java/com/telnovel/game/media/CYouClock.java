/*
 * Pausable millisecond stopwatch: start begins or resumes counting, pause stores the elapsed time
 * in mTimeBase, and reset returns everything to zero.
 */
package com.telnovel.game.media;

class CYouClock 
{
	private long mTimeBase = 0;
	private long mTimeOffset = 0;
	private boolean mbInitialized = false;
	private boolean mbIsPaused = false;
	
	public void start()
	{
		if(false == mbInitialized)
		{
			mTimeOffset = System.currentTimeMillis();
			mbInitialized = true;
		}
		
		if(mbIsPaused)
		{
			mbIsPaused = false;
			mTimeOffset = System.currentTimeMillis();
		}
	}
	
	public void pause()
	{
		if(mbInitialized && false == mbIsPaused)
		{
			mTimeBase = getCurrentTime();
			mbIsPaused = true;
		}
	}
	
	public void reset()
	{
		mTimeBase = 0;
		mTimeOffset = 0;
		mbIsPaused = false;
		mbInitialized = false;
	}
	
	public long getCurrentTime()
	{
		if(false == mbInitialized)
		{
			return 0;
		}
		
		if(mbIsPaused)
		{
			return mTimeBase;
		}
		else
		{
			// Time since the last start plus time stored at pauses, e.g. start at 1000, pause at
			// 1500, resume at 3000 and read at 3200 gives 700.
			return (System.currentTimeMillis() - mTimeOffset + mTimeBase);
		}
	}
}
