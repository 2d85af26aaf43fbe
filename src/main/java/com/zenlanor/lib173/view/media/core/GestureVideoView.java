/*
 * Adds a GestureDetector to BaseVideoView so that a confirmed single tap on the video calls
 * changeControllerDisplayStatus, which subclasses may override.
 */
package com.zenlanor.lib173.view.media.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 支持手势的视频视图：单击切换控制栏的显示
 */
public class GestureVideoView extends BaseVideoView {

	public interface ControllerDisplayChangeListener {
		void onNeedChangeControllerDisplayStatus();
	}

	private ControllerDisplayChangeListener mControllerDisplayChangeListener;
	private GestureDetector mGestureDetector;

	public GestureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			// Claiming the down event makes onTouchEvent return true, so this view gets the rest
			// of the tap and onSingleTapConfirmed can fire.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				changeControllerDisplayStatus();
				return true;
			}
		});
	}

	public void setControllerDisplayChangeListener(ControllerDisplayChangeListener listener) {
		mControllerDisplayChangeListener = listener;
	}

	/**
	 * A tap on the video: by default the listener shows or hides its controller.
	 */
	protected void changeControllerDisplayStatus() {
		if (mControllerDisplayChangeListener != null) {
			mControllerDisplayChangeListener.onNeedChangeControllerDisplayStatus();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first; the frame's own handling runs only when the
		// detector did not consume the event.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
