/*
 * Turns height changes of this layout into keyboard callbacks. A drop in height reports the lost
 * pixels as the keyboard height, then posts onKeyboardShowOver to run after the current layout
 * pass. A rise in height reports a hide.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The room's root layout. With the window resized for the soft keyboard, a shrinking height
 * means the keyboard came up (by that much) and a growing one that it went away.
 */
public class ResizeLayout extends LinearLayout {

	public interface OnkeyboardShowListener {
		/** After the layout took its smaller size. */
		void onKeyboardShowOver();

		void onKeyboardShow(int keyHeight);

		void onKeyboardHide();
	}

	private OnkeyboardShowListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardShowListener(OnkeyboardShowListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skips the first layout (old height 0), any change of width such as rotation, and calls
		// with no change of height, so only a pure vertical resize counts.
		if (mListener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		if (h < oldh) {
			mListener.onKeyboardShow(oldh - h);
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onKeyboardShowOver();
					}
				}
			});
		} else {
			mListener.onKeyboardHide();
		}
	}
}
