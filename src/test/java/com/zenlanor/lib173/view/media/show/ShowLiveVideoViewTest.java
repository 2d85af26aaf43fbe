/*
 * Plays an http m3u8 address from StubServer on ShowLiveVideoView and waits for onPrepared,
 * checking that such a stream is played by Robolectric's shadow MediaPlayer.
 */
package com.zenlanor.lib173.view.media.show;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.zenlanor.lib173.view.media.core.BaseVideoView;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The room's video view with a stream the room's tests do not reach: an http one, which plays on
 * the host's MediaPlayer (the rooms' rtmp streams and the controller: ShowRoomActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowLiveVideoViewTest {

	@Test
	public void playsAnHttpStreamOnTheHostsMediaPlayer() {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screens.initFresco(activity);
		ShowLiveVideoView svv = new ShowLiveVideoView(activity, null);
		activity.setContentView(svv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
		svv.setActivity(activity);
		// The path "/media/live/302.m3u8" becomes a full address on the running StubServer.
		String url = StubServer.url("/media/live/302.m3u8");
		// The shadow player can prepare only a data source with media info registered for it;
		// MediaInfo(0, 0) gives a zero duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(0, 0));
		boolean[] prepared = new boolean[1];
		svv.setPlayerEventListener(new BaseVideoView.PlayerEventAdapter() {
			@Override
			public void onPrepared() {
				prepared[0] = true;
			}
		});
		svv.setVideoUrl(url);
		svv.setLiveId("9001");
		svv.start();
		// The flag is set only from the listener, so the wait ends once the view reports the
		// stream prepared.
		Screens.waitWithClock("the stream prepared", () -> prepared[0]);
		assertTrue(svv.isPlaying());
	}
}
