/*
 * Runs the live room activity against the stub server and chat, with extra test clients
 * (RoomClient) in the same room to send and receive messages. Each test signs a new mobile in,
 * opens a room by id, and waits until the chat lists the user as a member before it touches the
 * UI. Helpers dig through the sliding tabs and the view pager to reach the public, private,
 * audience and rank pages and read their rows. The controller and every client are kept in fields
 * so the @After hook can tear them down.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.lib173.view.SlidingTab.SlidingTabLayout;
import com.zenlanor.lib173.view.media.show.ShowLiveVideoView;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.RoomViewPagerAdapter;
import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.ChatTools;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.view.ShowGiftPopupWindow;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.stub.Chat;
import com.zenlanor.stub.MediaArea;
import com.zenlanor.stub.Store;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.RoomClient;
import com.zenlanor.testutil.Screens;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live room as the home list opens it (extra "roomid"), with other clients in its chat. */
@RunWith(RobolectricTestRunner.class)
public class ShowRoomActivityTest {
	/**
	 * Seeded below 10^7 and zero-padded to eight digits, so the mobile is eleven digits: seed 4567
	 * gives "13700004568" on the first call.
	 */
	private static final AtomicLong MOBILES = new AtomicLong(System.nanoTime() % 10000000L);
	/**
	 * The room opened by open, or by a test that builds the room itself; leave only destroys it
	 * when it is not null.
	 */
	private ActivityController<ShowRoomActivity> controller;
	/**
	 * Every RoomClient made through enter, so leave closes them all even when a test fails
	 * partway.
	 */
	private final List<RoomClient> clients = new ArrayList<RoomClient>();

	@After
	public void leave() {
		if (controller != null) {
			// Runs the room through the rest of its lifecycle, so it can leave the chat before the
			// next test begins.
			controller.pause().stop().destroy();
		}
		clients.forEach(RoomClient::close);
	}

	private static String newMobile() {
		return "137" + String.format("%08d", MOBILES.incrementAndGet());
	}

	/** A user signed in at the passport and taken up by the app. */
	private static SignIn signIn(String mobile) {
		StubServer.start();
		SignIn me = SignIn.as(mobile, "secret12");
		// Signing in at the passport alone is not enough; this check is what makes the app take up
		// the session, and the wait polls until it has.
		PPUtil.checkPPAccountStatus();
		Wait.until("the app signed in", PPUtil::isLogined);
		return me;
	}

	/** The room opened as the home list opens it, once its chat has let the user in. */
	private ShowRoomActivity open(String roomId, String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowRoomActivity.class).putExtra("roomid", roomId);
		controller = Robolectric.buildActivity(ShowRoomActivity.class, intent).setup();
		// Joining the chat is asynchronous; the room's membership on the stub chat is the signal
		// that the room is ready.
		Wait.until("in the room's chat", () -> Chat.members(roomId).contains(uid));
		return controller.get();
	}

	private RoomClient enter(String roomId, String ppinf) {
		// A ppinf of null lets the stub treat the client as a guest; a passed ppinf enters as that
		// signed-in user.
		RoomClient client = RoomClient.enter(roomId, ppinf);
		clients.add(client);
		return client;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(ShowRoomActivity act, int id) {
		// Searches from the decor view, so views outside the content view are found too.
		return text(act.getWindow().getDecorView(), id);
	}

	private static View tab(ShowRoomActivity act, int index) {
		return ((SlidingTabLayout) act.findViewById(R.id.sliding_tabs_syou)).getTabLayoutByIndex(index);
	}

	/** A page of the chat area: 0 public, 1 private, 2 audience, 3 rank. */
	private static View page(ShowRoomActivity act, int index) {
		// Reaches the view of the pager's fragment at index through the adapter, whether or not
		// that page is the current one.
		return ((RoomViewPagerAdapter) ((ViewPager) act.findViewById(R.id.viewpager_syou)).getAdapter()).getItemView(index).getView();
	}

	/** The texts of the chat rows of the public (0) or private (1) page. */
	private static List<String> rows(ShowRoomActivity act, int index) {
		// Index 0 reads the public list; any other index reads the private list.
		ListView list = (ListView) page(act, index).findViewById(index == 0 ? R.id.chat_public_listview : R.id.chat_private_listview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh view for each row from the adapter, so rows outside the visible area
			// are read too.
			texts.add(text(list.getAdapter().getView(i, null, list), R.id.chat_msg_textview));
		}
		return texts;
	}

	/** The audience page's row of this user, once the list has them. */
	private static View audienceRow(ShowRoomActivity act, String uid) {
		ListView list = (ListView) page(act, 2).findViewById(R.id.chat_audience_listview);
		// A single-element array, because the lambda cannot assign a local; when the lambda
		// returns true, the loop has left the matching index in it.
		int[] at = new int[1];
		Wait.until("the audience listing " + uid, () -> {
			ListAdapter adapter = list.getAdapter();
			for (at[0] = 0; at[0] < adapter.getCount(); at[0]++) {
				Object item = adapter.getItem(at[0]);
				// Rows that are not User items are skipped, and a user is matched by masterId.
				if (item instanceof User && uid.equals(((User) item).masterId)) {
					return true;
				}
			}
			return false;
		});
		// Builds the row anew at the found index; clicks on it reach the handlers the adapter
		// wires in.
		return list.getAdapter().getView(at[0], null, list);
	}

	private static void say(ShowRoomActivity act, String text) {
		((EditText) act.findViewById(R.id.chat_input_edittext)).setText(text);
		act.findViewById(R.id.chat_send_btn).performClick();
	}

	private static boolean speech(JSONObject m, String action, String from) {
		// Matches a chat speech by msgtype "2" from the given sender; the tests use action "0" for
		// public, "1" for speech to someone, and "2" for private.
		return "2".equals(m.optString("msgtype")) && action.equals(m.optString("action")) && from.equals(m.optString("masterId"));
	}

	@Test
	public void opensTheRoomWithItsAnchorAndChat() {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3001", me.uid);
		assertEquals("林小雨", text(act, R.id.anchor_nickname));
		assertEquals("每晚八点准时开唱，欢迎点歌", text(act, R.id.room_notice_textview1));
		// Only checks that the audience tab's count has left "(0)", because other tests may still
		// have clients in rooms.
		Wait.until("the audience counted", () -> !"(0)".equals(text(tab(act, 2), R.id.tab_textivew_2)));
	}

	@Test
	public void chatsInPublicWithAnotherClient() throws Exception {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3002", me.uid);
		RoomClient other = enter("3002", null);
		other.say("大家好");
		// Matches on the other client's nickname and text together, since several people may speak
		// in the room.
		Wait.until("the other's speech shown", () -> rows(act, 0).stream().anyMatch(r -> r.contains(other.nick) && r.contains("大家好")));

		// The text mixes a percent sign and a bracketed emoticon code; it must reach the other
		// client exactly as typed.
		say(act, "你好 100% [呲牙]");
		JSONObject said = other.await("my speech relayed", m -> speech(m, "0", me.uid));
		assertEquals("你好 100% [呲牙]", said.getString("ct"));
	}

	@Test
	public void speaksToSomeoneAndPrivately() throws Exception {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3006", me.uid);
		RoomClient to = enter("3006", null);
		RoomClient third = enter("3006", null);
		tab(act, 2).performClick();
		View row = audienceRow(act, to.uid);
		// The row's layout is tapped before its talk button, in the same order a user would reach
		// it.
		row.findViewById(R.id.audience_user_list_layout).performClick();
		row.findViewById(R.id.audience_talk).performClick();
		say(act, "你好");
		assertEquals(to.uid, to.await("speech to them", m -> speech(m, "1", me.uid)).getString("toMasterId"));
		// A speech aimed at someone is still relayed to the whole room, so a third client receives
		// it too.
		third.await("speech to them, before the room", m -> speech(m, "1", me.uid));

		audienceRow(act, to.uid).findViewById(R.id.audience_whisper).performClick();
		say(act, "悄悄话");
		assertEquals("悄悄话", to.await("the private speech", m -> speech(m, "2", me.uid)).getString("ct"));
		to.sayTo(me.uid, "收到", true);
		// Waits until the sent line and the reply both appear, because the reply arrives
		// asynchronously.
		Wait.until("both on my private page", () -> rows(act, 1).stream().filter(r -> r.contains("悄悄话") || r.contains("收到")).count() == 2);
		// each name once
		assertTrue(rows(act, 1).stream().anyMatch(r -> r.contains("我 对 " + to.nick + " 说: 悄悄话")));
		assertTrue(rows(act, 1).stream().anyMatch(r -> r.endsWith(" " + to.nick + " 对 我 说: 收到")));
		// A private speech goes only to its target, so the third client must never have received
		// one.
		assertFalse(third.got(m -> speech(m, "2", me.uid)));
		act.findViewById(R.id.chat_list_btn).performClick();
		ListView contacts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.chat_contact_listview);
		// The contact popup lists everyone, the anchor and the whisper partner, each only once,
		// for three entries.
		assertEquals("everyone, the anchor and them, once each", 3, contacts.getAdapter().getCount());
	}

	@Test
	public void listsTheAudience() {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3006", me.uid);
		RoomClient other = enter("3006", null);
		tab(act, 2).performClick();
		assertEquals(other.nick, text(audienceRow(act, other.uid), R.id.audience_nickname));
		assertEquals(Store.get().user(me.uid).name, text(audienceRow(act, me.uid), R.id.audience_nickname));
		// The tab count matches the stub chat's member count at this moment.
		assertEquals("(" + Chat.members("3006").size() + ")", text(tab(act, 2), R.id.tab_textivew_2));
	}

	@Test
	public void ranksThisLiveAndTheWeek() {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3004", me.uid);
		tab(act, 3).performClick();
		View rank = page(act, 3);
		Wait.until("this live's rank", () -> "阿杰".equals(text(rank, R.id.rank_name_first)));
		assertEquals("5200", text(rank, R.id.rank_cost_first));
		assertEquals("小鱼儿", text(rank, R.id.rank_name_second));
		assertEquals("大橙子", text(rank, R.id.rank_name_third));
		ListView naming = (ListView) rank.findViewById(R.id.rank_naming_listview);
		// Header rows are subtracted, so only the ranked entries are counted.
		assertEquals(2, naming.getAdapter().getCount() - naming.getHeaderViewsCount());

		rank.findViewById(R.id.btn_week).performClick();
		ListView week = (ListView) rank.findViewById(R.id.rank_week_listview);
		// The week list's first position holds the top-three header, so that view is read for the
		// first three names.
		View weekHeader = week.getAdapter().getView(0, null, week);
		Wait.until("the week's rank", () -> "夜猫".equals(text(weekHeader, R.id.rank_name_first)));
		assertEquals("9600", text(weekHeader, R.id.rank_cost_first));
		assertEquals("老王", text(weekHeader, R.id.rank_name_third));
		// The first non-header row is fourth place, which is why its rank number is "4".
		View fourth = week.getAdapter().getView(week.getHeaderViewsCount(), null, week);
		assertEquals("4", text(fourth, R.id.mshow_rank_sum));
		assertEquals("小鱼儿", text(fourth, R.id.mshow_rank_name));
		assertEquals(3, week.getAdapter().getCount() - week.getHeaderViewsCount());
	}

	@Test
	public void subscribesAndUnsubscribesTheAnchor() {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3003", me.uid);
		TextView subscribe = (TextView) act.findViewById(R.id.subject_btn);
		// Takes only the digits of the label, for example "关注\n(25)" becomes "25", which gives the
		// count expected after each toggle.
		String fans = subscribe.getText().toString().replaceAll("\\D", "");
		subscribe.performClick();
		// the fan count comes from the chat's message of the changed subscriptions
		String more = "取消关注\n(" + (Integer.parseInt(fans) + 1) + ")";
		Wait.until("subscribed", () -> subscribe.getText().toString().equals(more));
		assertTrue(Store.get().user(me.uid).subscriptions.contains("10003"));

		subscribe.performClick();
		// Unsubscribing asks for confirmation first; subscribing does not.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Wait.until("unsubscribed", () -> subscribe.getText().toString().equals("关注\n(" + fans + ")"));
		assertFalse(Store.get().user(me.uid).subscriptions.contains("10003"));
	}

	@Test
	public void signedOutTheSubscribeButtonAsksToSignIn() {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowRoomActivity.class).putExtra("roomid", "3003");
		// No sign-in here, so the room opens as a guest and open()'s membership wait cannot be
		// used; the anchor's name showing up serves as the ready signal instead.
		controller = Robolectric.buildActivity(ShowRoomActivity.class, intent).setup();
		ShowRoomActivity act = controller.get();
		Wait.until("the room's anchor", () -> "白糖糖".equals(text(act, R.id.anchor_nickname)));
		act.findViewById(R.id.subject_btn).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("请先登录", text(prompt.getWindow().getDecorView(), R.id.tv_content));
		prompt.findViewById(R.id.btn_sure).performClick();
		assertEquals(PassportActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBroadcastSentInOneRoomShowsInAnotherAndOffersItsRoom() {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3001", me.uid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowRoomActivity.class).putExtra("roomid", "3002");
		// A second room activity for the same user, built with its own controller so it can be
		// destroyed on its own.
		ActivityController<ShowRoomActivity> from = Robolectric.buildActivity(ShowRoomActivity.class, intent).setup();
		Wait.until("in the other room's chat", () -> Chat.members("3002").contains(me.uid));
		from.get().findViewById(R.id.chat_broad_btn).performClick();
		((EditText) from.get().findViewById(R.id.broad_input_edittext)).setText("今晚来3002听歌");
		from.get().findViewById(R.id.broad_send_btn).performClick();
		TextView shown = (TextView) act.findViewById(R.id.broadcast_textview_show);
		Wait.until("the broadcast in room 3001", () -> shown.isShown() && shown.getText().toString().endsWith("今晚来3002听歌"));
		// Leaving the sending room first means the later jump can only be proved by the user
		// rejoining 3002.
		from.pause().stop().destroy();
		Wait.until("out of the other room", () -> !Chat.members("3002").contains(me.uid));

		// declined, the room stays this one and the next tap asks again
		shown.performClick();
		Dialog declined = ShadowDialog.getLatestDialog();
		declined.findViewById(R.id.btn_cancel).performClick();
		shown.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// A second tap makes a new dialog rather than showing the old one again, which proves that
		// declining did not hide the offer.
		assertNotSame(declined, ask);
		assertEquals("是否跳转房间？", text(ask.getWindow().getDecorView(), R.id.tv_content));
		ask.findViewById(R.id.btn_sure).performClick();
		// Switching rooms means leaving 3001 and joining 3002, so both sides are checked.
		Wait.until("in the sender's room", () -> Chat.members("3002").contains(me.uid) && !Chat.members("3001").contains(me.uid));
	}

	@Test
	public void playsTheStreamOfInitAfterTheStartAd() {
		// a device has an ANDROID_ID, which the player log needs
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3001", me.uid);
		ShowLiveVideoView video = (ShowLiveVideoView) act.findViewById(R.id.svv);
		View cover = act.findViewById(R.id.show_room_cover_layout);
		// The cover hides the video until the stream is ready.
		assertEquals(View.VISIBLE, cover.getVisibility());
		// the room hides its cover once the player reports the stream prepared
		Screens.waitWithClock("the stream prepared after the ad", () -> cover.getVisibility() == View.GONE);
		assertTrue(video.isPlaying());

		controller.pause().stop().destroy();
		// Set to null because the room was already destroyed here, so leave does not destroy it a
		// second time.
		controller = null;
		String stream = "rtmp://" + Chat.host() + "/live/3001";
		// The player log is checked only after the room is destroyed, matched on the stream URL
		// the stub chat's host serves for this room.
		Screens.waitWithClock("the player log of the stream", () -> MediaArea.playerLogs().stream().anyMatch(log -> stream.equals(log.optString("src"))));
	}

	@Test
	public void theVideosControllerReachesTheRoom() throws Exception {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3004", me.uid);
		View video = act.findViewById(R.id.svv);
		// full screen: the room hides its input bar
		Screens.visible(video, R.id.v_bottom).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.send_msg_layout).getVisibility());

		Screens.visible(video, R.id.anchor_sub_btn).performClick();
		// The video's own subscribe button updates the store just as the room's button does.
		Wait.until("subscribed", () -> Store.get().user(me.uid).subscriptions.contains("10004"));
		Screens.visible(video, R.id.anchor_gift_btn).performClick();
		Wait.until("the gift window shown", () -> {
			PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return w instanceof ShowGiftPopupWindow && w.isShowing();
		});
		// a notice gift runs on the full screen's track; a tap goes to the gift's room
		JSONObject gift = new JSONObject().put("type", 1).put("roomId", "3002").put("userName", "阿杰").put("toUserName", "苏晴")
				.put("giftName", "跑车").put("giftCount", 1);
		// The gift JSON goes in escaped as the message content, so the app has to unescape it
		// before it can read the gift.
		Chat.push("3004", new JSONObject().put("msgtype", "1").put("action", "12").put("timestamp", "20:00:00")
				.put("ct", ChatTools.escape(gift.toString())));
		TextView track = (TextView) Screens.visible(video, R.id.gift_track_textview);
		Wait.until("the gift on the video's track", () -> track.getText().toString().endsWith("跑车"));
		track.performClick();
		// Tapping the track jumps to the room named in the gift, 3002.
		Wait.until("in the gift's room", () -> Chat.members("3002").contains(me.uid));

		// back leaves full screen first, then leaves the room
		Screens.visible(video, R.id.back_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
		assertEquals(View.VISIBLE, act.findViewById(R.id.send_msg_layout).getVisibility());
		// The first back only leaves full screen, so the activity is still alive at this point.
		assertFalse(act.isFinishing());
		Screens.visible(video, R.id.back_btn).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void switchesToTheRoomOfAGiftTrack() throws Exception {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3001", me.uid);
		// The same gift notice as the full-screen test, but shown here on the portrait track.
		JSONObject gift = new JSONObject().put("type", 1).put("roomId", "3002").put("userName", "阿杰").put("toUserName", "苏晴")
				.put("giftName", "跑车").put("giftCount", 1);
		Chat.push("3001", new JSONObject().put("msgtype", "1").put("action", "12").put("timestamp", "20:00:00")
				.put("ct", ChatTools.escape(gift.toString())));
		TextView track = (TextView) act.findViewById(R.id.gift_track_new_textview);
		Wait.until("the gift track", () -> track.getText().toString().contains("跑车"));
		track.performClick();
		Wait.until("in the gift's room", () -> Chat.members("3002").contains(me.uid) && !Chat.members("3001").contains(me.uid));
		// After the switch, the room shows the anchor of 3002.
		assertEquals("苏晴", text(act, R.id.anchor_nickname));
	}

	@Test
	public void aRoomAdminKicksSomeoneOut() throws Exception {
		// This user signs in only at the passport, and the app never takes up the session, so its
		// ppinf is used only by the RoomClient below.
		SignIn someone = SignIn.as(newMobile(), "secret12");
		// The admin signs in last and through the app's check, so the room opens as the admin.
		SignIn admin = signIn("13900000001");
		ShowRoomActivity act = open("3002", admin.uid);
		RoomClient out = enter("3002", someone.ppinf);
		tab(act, 2).performClick();
		audienceRow(act, out.uid).findViewById(R.id.audience_kick).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// The kicked client gets a msgtype "4" action "0" message aimed at its uid.
		assertEquals(out.uid, out.await("the kick", m -> "4".equals(m.optString("msgtype")) && "0".equals(m.optString("action")))
				.getString("toMasterId"));
		Wait.until("put out", () -> out.closed && ShadowToast.getTextOfLatestToast().contains("踢出房间"));
		// A new client with the same ppinf is refused on re-entry with a retcode, checked here by
		// value.
		assertEquals("401007", enter("3002", someone.ppinf).await("kept out", m -> m.has("retcode")).getString("retcode"));
	}

	@Test
	public void signsDailyAndShowsTheMonth() {
		SignIn me = signIn(newMobile());
		ShowRoomActivity act = open("3006", me.uid);
		TextView sign = (TextView) act.findViewById(R.id.sign_btn);
		Wait.until("the sign button", () -> sign.getVisibility() == View.VISIBLE);
		// The balance before signing, so the prize is checked as a difference.
		long coins = Store.get().user(me.uid).jinbi;
		sign.performClick();
		Wait.until("signed", () -> sign.getText().toString().startsWith("已签到") && sign.getText().toString().contains("(1)"));
		// A sign-in is expected to add 10 coins.
		Wait.until("the prize", () -> Store.get().user(me.uid).jinbi == coins + 10);
		View prize = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(text(prize, R.id.TextViewInfo).contains("奖励10乐币"));

		// After signing, the room starts the month page itself; it is taken from the queue and
		// built as a real activity.
		Wait.until("the sign page asked for", () -> shadowOf(act).peekNextStartedActivity() != null);
		SignActivity month = Robolectric.buildActivity(SignActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", text(month.getWindow().getDecorView(), R.id.tvCurrentMonth));
		assertEquals("1", text(month.getWindow().getDecorView(), R.id.continuous_sign));
		List<String> signed = new ArrayList<String>();
		collectSelected((ViewGroup) month.findViewById(R.id.cardlayout), signed);
		// Only today's cell is selected, which matches a continuous count of 1 for a new user.
		assertEquals(List.of(String.valueOf(today.get(Calendar.DAY_OF_MONTH))), signed);
	}

	/**
	 * Walks the view tree depth first and collects the text of every selected leaf; each selected
	 * leaf is taken to be a TextView.
	 */
	private static void collectSelected(ViewGroup group, List<String> days) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				collectSelected((ViewGroup) child, days);
			} else if (child.isSelected()) {
				days.add(((TextView) child).getText().toString());
			}
		}
	}
}
