/*
 * Builds vertical slide animations for showing and hiding a view; each moves only on the Y axis,
 * by one parent height, over the given number of milliseconds.
 */
package com.zenlanor.meinvshow.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimaUtils {


	public static Animation upEntryAnimation(int duration) {
		// Starts one parent height above the view's place (Y offset -1.0 of the parent) and ends
		// at its own place; the down variant mirrors this from below.
		Animation animtion = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
													Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animtion.setDuration(duration);
		return animtion;
	}

	public static Animation downEntryAnimation(int duration) {
		Animation animtion = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
													Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animtion.setDuration(duration);
		return animtion;
	}

	public static Animation upExitAnimation(int duration) {
		// Moves from 0 to -1.0 parent height and ends off-screen above. Because fillAfter is not
		// set, the view jumps back once the animation ends unless the caller hides it.
		Animation animtion = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
													Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		animtion.setDuration(duration);
		return animtion;
	}

	public static Animation downExitAnimation(int duration) {
		Animation animtion = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
													Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		animtion.setDuration(duration);
		return animtion;
	}
}
