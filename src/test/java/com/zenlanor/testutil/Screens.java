/*
 * Three independent helpers: initFresco sets Fresco up at most once per process, visible searches
 * a view tree depth-first, and waitWithClock polls like Wait.until while advancing the Robolectric
 * main looper's clock.
 */
package com.zenlanor.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers for screens: Fresco without native code, visible views, waiting on timers. */
public final class Screens {
	private Screens() {
	}

	/** Fresco as the app's views need it, without native memory. */
	public static void initFresco(Context ctx) {
		if (!Fresco.hasBeenInitialized()) {
			// BUFFER_MEMORY keeps pooled image memory on the Java heap; null leaves the Drawee
			// config at its default and false skips Fresco's native libraries.
			Fresco.initialize(ctx, ImagePipelineConfig.newBuilder(ctx).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
		}
	}

	/** The view with this id that is on screen (it and its parents visible), or null. */
	public static View visible(View root, int id) {
		// A view that is INVISIBLE or GONE hides its whole subtree, so the search stops here.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are tried in order, so with duplicate ids the first visible match in
			// depth-first order is returned.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = visible(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Like Wait.until, and moves the main looper's clock on, for work that waits on timers. */
	public static void waitWithClock(String what, Callable<Boolean> condition) {
		Wait.until(what, () -> {
			// Each round moves the clock 500 ms and runs what falls due, so a 2-second delayed
			// task has run by the fourth round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.call();
		});
	}
}
