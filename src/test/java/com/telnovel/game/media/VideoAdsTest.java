/*
 * Drives a ShowLiveVideoView through start, pause, resume and a second pause, checking that the
 * start ad plays before the stream prepares and that the pause ad appears on each pause. Progress
 * is observed through the overlays' visibility and enabled state, the onPrepared callback, and
 * MediaArea's show counts for areas "101" and "102", read before and after each step.
 */
package com.telnovel.game.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.lib173.view.media.core.BaseVideoView;
import com.zenlanor.lib173.view.media.show.ShowLiveVideoView;
import com.zenlanor.stub.MediaArea;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's pre-roll and pause ads around the room's stream, from the ad interface stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

	@Test
	public void startAdPlaysBeforeTheStreamAndPauseAdShowsOnPause() {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screens.initFresco(activity);
		ShowLiveVideoView svv = new ShowLiveVideoView(activity, null);
		activity.setContentView(svv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
		svv.setActivity(activity);
		// A one-element array lets the listener set a flag that the test body reads.
		boolean[] prepared = new boolean[1];
		svv.setPlayerEventListener(new BaseVideoView.PlayerEventAdapter() {
			@Override
			public void onPrepared() {
				prepared[0] = true;
			}
		});
		// Baselines taken before playback, so the checks count only this test's shows.
		int startShows = MediaArea.shows("101");
		int pauseShows = MediaArea.shows("102");
		// The two overlays are found inside the view's own tree, not built by the test.
		CYouStartADUtil startAd = find(svv, CYouStartADUtil.class);
		CYouPauseADUtil pauseAd = find(svv, CYouPauseADUtil.class);

		svv.setVideoUrl("rtmp://127.0.0.1/live/301");
		svv.setLiveId("9001");
		svv.start();
		Wait.untilShown(startAd);
		// Checked right after the start ad shows, while the stream is held back.
		assertFalse("the stream waits for the ad", prepared[0]);
		Screens.waitWithClock("the start ad's show reported", () -> MediaArea.shows("101") == startShows + 1);
		Screens.waitWithClock("the stream prepared after the ad", () -> prepared[0]);
		// Once the stream is prepared, the start overlay is gone and the pause overlay has not
		// appeared.
		assertEquals(View.GONE, startAd.getVisibility());
		assertTrue(svv.isPlaying());
		assertEquals(View.GONE, pauseAd.getVisibility());

		svv.onActivityPause();
		assertFalse(svv.isPlaying());
		Wait.untilShown(pauseAd);
		Screens.waitWithClock("the pause ad's show reported", () -> MediaArea.shows("102") == pauseShows + 1);

		// Resuming hides the pause overlay and plays the stream again.
		svv.onActivityResume();
		assertEquals(View.GONE, pauseAd.getVisibility());
		assertTrue(svv.isPlaying());

		// the next pause shows the ad again, once its first player is released
		svv.onActivityPause();
		Wait.untilShown(pauseAd);
		Screens.waitWithClock("the pause ad's second show reported", () -> MediaArea.shows("102") == pauseShows + 2);
	}

	/** An ad overlay is shown once its player has the first frame: the view turns enabled. */
	private static final class Wait {
		static void untilShown(View ad) {
			Screens.waitWithClock("the ad shown", () -> ad.getVisibility() == View.VISIBLE && ad.isEnabled());
		}
	}

	/**
	 * Depth-first pre-order search: the root is tried first, then each child subtree in order;
	 * null when no view matches.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
