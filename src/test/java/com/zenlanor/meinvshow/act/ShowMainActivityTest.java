/*
 * Exercises the home screen as the launcher starts it: tag tabs, room lists, retry after a failed
 * load, pull-to-refresh, opening a room, and the corner menu signed out and signed in, including
 * the sign-in itself. page locates the selected tab's fragment, and rooms and firstRoom read
 * anchors and cells from its list. tab and all find header tabs, while menu, open, item and choose
 * drive the CornerMenu attached to the decor view. The server data is shared, so any value a test
 * changes in the store is put back in a finally block. open idles the main looper before tapping,
 * and choose waits for the menu to close before reading the started activity.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.lib173.widget.scrollableheader.ScrollableHeader;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowSection;
import com.zenlanor.meinvshow.fragment.ShowListFragment;
import com.zenlanor.meinvshow.util.LoginObservable;
import com.zenlanor.meinvshow.view.CornerMenu;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.stub.Outage;
import com.zenlanor.stub.Passport;
import com.zenlanor.stub.Store;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Screens;
import com.zenlanor.testutil.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowMainActivityTest {

	/** The app started as the launcher starts it. */
	private static ActivityController<ShowMainActivity> launch() {
		// StubServer starts first so the home's requests at setup already find it. The launch
		// intent is resolved from the package manager, which also checks that the manifest's
		// launcher entry is ShowMainActivity.
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ShowMainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(ShowMainActivity.class, launch).setup();
	}

	/** The page of the selected tab. */
	private static View page(ShowMainActivity act) {
		// The header's selected id is matched against the ShowSection stored in each child
		// fragment's arguments; if none matches, null is returned, and rooms then yields an empty
		// list.
		String selected = ((ScrollableHeader) act.findViewById(R.id.headers)).getSelectedId();
		Fragment home = act.getSupportFragmentManager().findFragmentById(R.id.fContent);
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			ShowSection section = (ShowSection) f.getArguments().getSerializable(ShowListFragment.FGMT_ARGS);
			if (section.getHeaderId().equals(selected)) {
				return f.getView();
			}
		}
		return null;
	}

	/** The anchors' names the shown page lists, and the count under the first room. */
	private static List<String> rooms(ShowMainActivity act) {
		List<String> names = new ArrayList<String>();
		View page = page(act);
		ListView list = page == null ? null : (ListView) page.findViewById(R.id.lv_show_roomlist);
		// Each row holds up to two anchor cells, and only names that are shown count, so a hidden
		// second cell in the last row adds nothing. A missing page or list gives an empty list, so
		// wait conditions stay false instead of throwing.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] { R.id.tv_item_anchor_name1, R.id.tv_item_anchor_name2 }) {
				TextView name = (TextView) row.findViewById(id);
				if (name != null && name.isShown()) {
					names.add(name.getText().toString());
				}
			}
		}
		return names;
	}

	private static View firstRoom(ShowMainActivity act) {
		ListView list = (ListView) page(act).findViewById(R.id.lv_show_roomlist);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a left room cell are skipped, and the first row that has one gives the
			// first room.
			View cell = list.getChildAt(i).findViewById(R.id.v_item_show_room_left);
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	private static TextView tab(ShowMainActivity act, String title) {
		ViewGroup tabs = (ViewGroup) act.findViewById(R.id.header_container);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tv = (TextView) tabs.getChildAt(i).findViewById(R.id.scrollable_item_textview);
			// Tabs are found by their shown text; an absent title fails the test with the title in
			// the message.
			if (title.equals(tv.getText().toString())) {
				return tv;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private static void pull(ListView list) {
		// Simulates a downward drag: down at y 10, twelve moves every 50 px from 60 to 610, then
		// up at 610, each event timed y ms after the start. The list is expected to treat this
		// drag as a pull to refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
	}

	@Test
	public void homeListsTabsAndRoomsRetriesRefreshesAndOpensARoom() throws Exception {
		// the home's list fails at first: its failed view, then a tap on it retries
		Outage.of("/m/index.action");
		final ShowMainActivity act;
		try {
			act = launch().get();
			final TextView all = (TextView) act.findViewById(R.id.header_all).findViewById(R.id.scrollable_item_textview);
			// Four children in the header container are expected once the tags have loaded.
			Wait.until("the tags' tabs", () -> ((ViewGroup) act.findViewById(R.id.header_container)).getChildCount() == 4);
			assertEquals("全部主播", all.getText().toString());
			assertEquals("新人", tab(act, "新人").getText().toString());
			Wait.until("the failed view", () -> Screens.visible(page(act), R.id.pb_empty_fail) != null);
		} finally {
			Outage.end();
		}
		// The outage has ended, so tapping the page's empty view retries the load, which now
		// succeeds.
		page(act).findViewById(R.id.v_empty).performClick();
		Wait.until("the home's rooms", () -> rooms(act).size() >= 4);
		assertEquals(Arrays.asList("林小雨", "苏晴", "陈一诺", "米粒儿"), rooms(act).subList(0, 4));

		// a pull on the list loads it again
		JSONObject room = Store.get().room("3004");
		// The room object is changed in place in the store; the old count is saved so finally can
		// put it back, whatever the refresh does.
		int count = room.getInt("userCount");
		try {
			room.put("userCount", 2000);
			pull((ListView) page(act).findViewById(R.id.lv_show_roomlist));
			// Raising room 3004's user count to 2000 is expected to move its anchor to the top
			// once the pull reloads the list.
			Wait.until("the refreshed order", () -> !rooms(act).isEmpty() && "陈一诺".equals(rooms(act).get(0)));
		} finally {
			room.put("userCount", count);
		}

		// a tag's tab shows its anchors' rooms (tagMasters.action), and a tap opens the room
		tab(act, "跳舞").performClick();
		Screens.waitWithClock("the dancers", () -> rooms(act).size() >= 3 && "苏晴".equals(rooms(act).get(0)));
		firstRoom(act).performClick();
		// The tap is read from the application's shadow; the first dancer's room is 3002, passed
		// as the roomid extra.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowRoomActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("3002", started.getStringExtra("roomid"));

		// from the last tab back to all anchors
		tab(act, "新人").performClick();
		// The newcomers tab must drop anchors that only the all tab lists, and switching back to
		// the all tab must restore them.
		Screens.waitWithClock("the newcomers", () -> rooms(act).contains("米粒儿") && !rooms(act).contains("林小雨"));
		all(act).performClick();
		Screens.waitWithClock("all anchors again", () -> rooms(act).contains("林小雨"));
	}

	private static View all(ShowMainActivity act) {
		return act.findViewById(R.id.header_all).findViewById(R.id.scrollable_item_textview);
	}

	/** The titles of the corner menu's items now shown. */
	private static List<String> items(CornerMenu menu) {
		// Only children tagged with a CornerMenuItem that are both visible and clickable count, so
		// items still hidden or not yet clickable are left out.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View v = menu.getChildAt(i);
			if (v.getTag() instanceof CornerMenu.CornerMenuItem && v.getVisibility() == View.VISIBLE
					&& v.isClickable()) {
				titles.add(((CornerMenu.CornerMenuItem) v.getTag()).getTitle().toString());
			}
		}
		return titles;
	}

	private static View item(CornerMenu menu, String title) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			View v = menu.getChildAt(i);
			// Unlike items, this lookup also accepts an item that is clickable but not yet
			// visible.
			if (v.getTag() instanceof CornerMenu.CornerMenuItem && v.isClickable()
					&& title.equals(((CornerMenu.CornerMenuItem) v.getTag()).getTitle().toString())) {
				return v;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static CornerMenu menu(ShowMainActivity act) {
		// The corner menu is a direct child of the window's decor view, not of the content layout;
		// null if no such child exists.
		ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof CornerMenu) {
				return (CornerMenu) decor.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the menu with its button, as a tap does, once the items have come out. */
	private static List<String> open(final CornerMenu menu, final int count) {
		// Idling the main looper runs pending posts before the tap. The menu's last child is taken
		// as its toggle button, and the wait ends when exactly count items are showing.
		shadowOf(Looper.getMainLooper()).idle();
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		Screens.waitWithClock("the menu open", () -> items(menu).size() == count);
		return items(menu);
	}

	/** The screen an item starts. */
	private static String choose(final CornerMenu menu, String title) {
		// The menu must close, leaving no items, before the started intent is read; a null intent
		// fails with the item's title in the message.
		item(menu, title).performClick();
		Screens.waitWithClock("the menu closed", () -> items(menu).isEmpty());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(title + " starts nothing", started);
		return started.getComponent().getClassName();
	}

	@Test
	public void cornerMenuOffersItsItemsAndSignsIn() {
		ActivityController<ShowMainActivity> c = launch();
		CornerMenu menu = menu(c.get());
		assertEquals(View.VISIBLE, menu.getVisibility());

		// signed out: history, feedback, my page, and the sign-in item that starts the passport
		assertEquals(Arrays.asList("历史", "反馈", "我的", "登录"), sorted(open(menu, 4), "历史", "反馈", "我的", "登录"));
		assertEquals(ShowHistoryActivity.class.getName(), choose(menu, "历史"));
		open(menu, 4);
		assertEquals(ShowMyActivity.class.getName(), choose(menu, "我的"));
		open(menu, 4);
		item(menu, "登录").performClick();
		c.pause();
		PassportActivity passport = MyPages.next(PassportActivity.class);

		// the sign-in screen refuses a wrong password, then signs in; the app sees the user
		String mobile = "138" + String.format("%08d", System.nanoTime() % 100000000L);
		String uid = Passport.account(mobile, "right123");
		PPUserBean[] told = new PPUserBean[1];
		// The single-element array lets the lambda record the user that LoginObservable passes to
		// its observers.
		Observer observer = (o, user) -> told[0] = (PPUserBean) user;
		LoginObservable.getInstance().addObserver(observer);
		((TextView) passport.findViewById(com.zenlanor.platformsdk.R.id.account)).setText(mobile);
		((TextView) passport.findViewById(com.zenlanor.platformsdk.R.id.password)).setText("wrong123");
		passport.findViewById(com.zenlanor.platformsdk.R.id.login_btn).performClick();
		// the account field's suggestion drop-down is a popup too: wait for the message popup
		Wait.until("the refusal", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
						.findViewById(com.zenlanor.platformsdk.R.id.pop_message) != null);
		// The message popup must carry the wrong-password text, and the sign-in screen stays open
		// after this first attempt.
		assertEquals("用户名或密码错误", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(com.zenlanor.platformsdk.R.id.pop_message)).getText().toString());
		((TextView) passport.findViewById(com.zenlanor.platformsdk.R.id.password)).setText("right123");
		passport.findViewById(com.zenlanor.platformsdk.R.id.login_btn).performClick();
		Wait.until("the app signed in", () -> told[0] != null);
		// LoginObservable is obtained through getInstance, so the observer is removed once it has
		// served its purpose.
		LoginObservable.getInstance().deleteObserver(observer);
		assertTrue(passport.isFinishing());
		assertEquals(uid, told[0].getUid());
		// The passport user is stored under the mobile as username, while the show user takes the
		// name the server holds for that uid.
		assertEquals(mobile, UserDBUtil.getLoginedUser().getUsername());
		assertEquals(Store.get().user(uid).name, UserDBUtil.getLoginShowUser().getUserName());

		// signed in (back on the home): recharge, subscribed and shop too, no sign-in item
		c.resume();
		assertEquals(Arrays.asList("充值", "历史", "反馈", "我的", "关注", "商城"),
				sorted(open(menu, 6), "充值", "历史", "反馈", "我的", "关注", "商城"));
		assertEquals(ShowRechargeActivity.class.getName(), choose(menu, "充值"));
		open(menu, 6);
		assertEquals(ShowSubscribedActivity.class.getName(), choose(menu, "关注"));
		open(menu, 6);
		assertEquals(ShowShopActivity.class.getName(), choose(menu, "商城"));
		open(menu, 6);
		assertEquals(ShowFeedbackActivity.class.getName(), choose(menu, "反馈"));
	}

	/** The titles in the given order, when they are exactly these. */
	private static List<String> sorted(List<String> titles, String... order) {
		// Returns the wanted order when the titles are the same set of the same size; otherwise it
		// returns the titles unchanged, so the failing assert shows what was actually there.
		List<String> want = Arrays.asList(order);
		return titles.size() == want.size() && titles.containsAll(want) ? want : titles;
	}
}
