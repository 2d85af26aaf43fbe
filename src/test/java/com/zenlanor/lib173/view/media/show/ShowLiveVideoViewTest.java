package com.zenlanor.lib173.view.media.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.lib173.view.media.core.BaseVideoView;
import com.zenlanor.meinvshow.R;
import com.zenlanor.stub.MediaArea;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The room's video view, driven as ShowRoomActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class ShowLiveVideoViewTest {
	private Activity activity;
	private ShowLiveVideoView svv;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screens.initFresco(activity);
		svv = new ShowLiveVideoView(activity, null);
		activity.setContentView(svv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
		svv.setActivity(activity);
		svv.setOnButtonClickListener(new ShowLiveMediaControllerAbs.OnButtonClickListener() {
			public void onClickSubscribe() {
				heard.add("subscribe");
			}

			public void onClickMySubscribe() {
				heard.add("my subscriptions");
			}

			public void onClickBack() {
				heard.add("back");
			}

			public void onClickGiftBtn() {
				heard.add("gift");
			}

			public void onClickGiftTrack(Object gift) {
				heard.add("gift track " + gift);
			}
		});
		svv.setOnScreenOrientationChangeListener(new BaseVideoView.OnScreenOrientationChangeListener() {
			public void onChangeToPortrait() {
				heard.add("portrait");
			}

			public void onChangeToLandscape() {
				heard.add("landscape");
			}
		});
	}

	@Test
	public void playsTheStreamOfTheRoom() {
		String url = "rtmp://127.0.0.1/live/301";
		// a device has an ANDROID_ID, which the player log needs
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		playUntilPrepared(url);
		assertTrue(svv.isPlaying());

		svv.stopPlayerAndShowTip("本房间暂时没有直播");
		assertFalse(svv.isPlaying());
		Screens.waitWithClock("the player log posted", () -> MediaArea.playerLogs().stream().anyMatch(log -> url.equals(log.optString("src"))));
	}

	@Test
	public void playsAnHttpStreamOnTheHostsMediaPlayer() {
		String url = StubServer.url("/media/live/302.m3u8");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(0, 0));
		playUntilPrepared(url);
		assertTrue(svv.isPlaying());
	}

	/** As the room starts a live: its stream url and live id, then start. */
	private void playUntilPrepared(String url) {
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
		Screens.waitWithClock("the stream prepared", () -> prepared[0]);
	}

	@Test
	public void controllerButtonsReachTheRoom() {
		Screens.visible(svv, R.id.v_bottom).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		Screens.visible(svv, R.id.back_btn).performClick();
		Screens.visible(svv, R.id.anchor_sub_btn).performClick();
		Screens.visible(svv, R.id.tvTitle).performClick();
		Screens.visible(svv, R.id.anchor_gift_btn).performClick();
		svv.setGiftText("小明送出 玫瑰 10个", "notice-1");
		TextView track = (TextView) Screens.visible(svv, R.id.gift_track_textview);
		Screens.waitWithClock("the gift in the track", () -> "小明送出 玫瑰 10个".equals(String.valueOf(track.getText())));
		track.performClick();
		svv.stopGiftThread();

		assertFalse("back leaves full screen first", svv.onBackPressed());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(svv.onBackPressed());
		assertEquals(List.of("landscape", "back", "subscribe", "my subscriptions", "gift", "gift track notice-1", "portrait"), heard);
	}
}
