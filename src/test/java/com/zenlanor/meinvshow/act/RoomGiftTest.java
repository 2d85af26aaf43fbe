/*
 * Signs a new user in, opens ShowRoomActivity for room 3001 and waits until the chat lists the
 * user; each test then opens the gift window from the gift button. choose pages through the gift
 * pager to tap a gift by name and then a count before the send button is pressed. The tests check
 * the window's first contents; that sending one 跑车 lowers the stored balance from 1000 to 500 and
 * shows up in the public chat with an icon, on the gift track and as an animation; and that a gift
 * beyond the balance leaves the coins alone and leads to the recharge page.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.lib.afinal.bitmap.display.FinalBitmap;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.RoomViewPagerAdapter;
import com.zenlanor.meinvshow.bean.ShowGiftBean;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.view.ShowGifPopupWindow;
import com.zenlanor.meinvshow.view.ShowGifView;
import com.zenlanor.meinvshow.view.ShowGiftPopupWindow;
import com.zenlanor.stub.Chat;
import com.zenlanor.stub.Store;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Gifts in the live room: the gift button's window, sending, and its chat line, track and animation. */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {
	/**
	 * Incremented per test so each sign-in uses a new number; "%08d" pads it to eight digits after
	 * "135".
	 */
	private static long mobiles = System.nanoTime() % 10000000L;

	private ActivityController<ShowRoomActivity> controller;
	private ShowRoomActivity room;
	private Store.User user;

	/** A new user (the stand-in keeps users' coins) signed in, in room 3001. */
	@Before
	public void enter() {
		StubServer.start();
		SignIn me = SignIn.as("135" + String.format("%08d", ++mobiles), "secret12");
		PPUtil.checkPPAccountStatus();
		Wait.until("the app signed in", PPUtil::isLogined);
		// The server-side user record, read after a send to check the coins it kept.
		user = Store.get().user(me.uid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowRoomActivity.class).putExtra("roomid", "3001");
		controller = Robolectric.buildActivity(ShowRoomActivity.class, intent).setup();
		room = controller.get();
		// The tests begin only once the user is among the room's chat members.
		Wait.until("in the room's chat", () -> Chat.members("3001").contains(me.uid));
	}

	@After
	public void leave() {
		// Walks the room through pause, stop and destroy so each test's room is torn down before
		// the next test.
		controller.pause().stop().destroy();
	}

	private ShowGiftPopupWindow openGifts() {
		room.findViewById(R.id.chat_gift_btn).performClick();
		Wait.until("the gift window shown", () -> {
			PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return w instanceof ShowGiftPopupWindow && w.isShowing();
		});
		return (ShowGiftPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View find(PopupWindow window, int id) {
		return window.getContentView().findViewById(id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Taps the gift with this name on its page, then the count in the count list. */
	static void choose(ShowGiftPopupWindow window, String name, String count) {
		// Each page is made current without animation and the main looper idled, so the pager has
		// built that page's grid before it is searched.
		ViewPager pager = (ViewPager) find(window, R.id.vp_gift);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			// The pager's children can include neighbouring pages, so every attached grid is
			// searched, not only the current one.
			for (int c = 0; c < pager.getChildCount(); c++) {
				GridView grid = (GridView) pager.getChildAt(c).findViewById(R.id.gv_gift);
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					if (name.equals(((ShowGiftBean) grid.getAdapter().getItem(i)).getGiftName())) {
						// The row is built by the adapter for this call and clicked directly; it
						// is not the view the grid shows.
						grid.getAdapter().getView(i, null, grid).findViewById(R.id.gift_item_layout).performClick();
						find(window, R.id.tv_num).performClick();
						ListView nums = (ListView) find(window, R.id.lv_nums);
						for (int n = 0; n < nums.getAdapter().getCount(); n++) {
							View row = nums.getAdapter().getView(n, null, nums).findViewById(R.id.chat_contact_textview);
							if (count.equals(text(row))) {
								row.performClick();
							}
						}
						return;
					}
				}
			}
		}
		// Reached when no attached grid on any page held the name.
		throw new AssertionError("no gift " + name);
	}

	@Test
	public void theGiftButtonOpensTheGiftList() {
		ShowGiftPopupWindow window = openGifts();

		// A new user starts with 1000 coins.
		assertEquals("1000", text(find(window, R.id.tv_jinbi)));
		assertEquals("林小雨", text(find(window, R.id.tv_contact)));
		assertEquals("普通", text(find(window, R.id.common_tv)));
		GridView first = (GridView) ((ViewPager) find(window, R.id.vp_gift)).getChildAt(0).findViewById(R.id.gv_gift);
		assertEquals("鲜花", ((ShowGiftBean) first.getAdapter().getItem(0)).getGiftName());
	}

	@Test
	public void aGiftSentTakesTheCoinsAndShowsInTheChatTheTrackAndAnAnimation() {
		final String icon = StubServer.url("/show/img/gift_104.png");
		// Waits until the gift's icon is in the disk cache before the gift is sent.
		Wait.until("the gift icons cached as the room opened",
				() -> FinalBitmap.getInstance(room).getBitmapFromDiskCache(icon) != null);
		ShowGiftPopupWindow window = openGifts();
		choose(window, "跑车", "1");

		find(window, R.id.bt_song).performClick();

		// The window shows the new balance and the server record agrees: 1000 less 500 for one 跑车.
		Wait.until("the new balance", () -> "500".equals(text(find(window, R.id.tv_jinbi))));
		assertEquals(500, user.jinbi);
		// The public chat list lives in page 0 of the room's pager, reached through the adapter's
		// item view.
		ListView chat = (ListView) ((RoomViewPagerAdapter) ((ViewPager) room.findViewById(R.id.viewpager_syou))
				.getAdapter()).getItemView(0).getView().findViewById(R.id.chat_public_listview);
		Wait.until("the gift in the public chat", () -> chat.getAdapter().getCount() > 0
				&& lastLine(chat).toString().contains("跑车"));
		// The chat line carries at least one ImageSpan, a picture inside the text.
		assertTrue(((Spanned) lastLine(chat)).getSpans(0, lastLine(chat).length(), ImageSpan.class).length > 0);
		Wait.until("the gift track", () -> text(room.findViewById(R.id.gift_track_new_textview)).contains("跑车"));
		// ShowGifPopupWindow.instance holds the shown animation window; its gif view's bean must
		// name the sent gift.
		Wait.until("the gift's animation", () -> ShowGifPopupWindow.instance != null && "跑车".equals(
				((ShowGifView) ShowGifPopupWindow.instance.getContentView().findViewById(R.id.gif_view)).getMgifbean().bean
						.getGiftName()));
	}

	private static CharSequence lastLine(ListView chat) {
		// The last row is at count - 1; a fresh row view is built to read its text.
		int last = chat.getAdapter().getCount() - 1;
		return ((TextView) chat.getAdapter().getView(last, null, chat).findViewById(R.id.chat_msg_textview)).getText();
	}

	@Test
	public void tooFewCoinsAsksToRecharge() {
		ShowGiftPopupWindow window = openGifts();
		choose(window, "城堡", "1");

		find(window, R.id.bt_song).performClick();

		// Requires the dialog to have the content view, so an earlier dialog without it does not
		// end the wait.
		Wait.until("the recharge prompt", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您的余额不足", text(prompt.findViewById(R.id.tv_content)));
		// The failed send took no coins.
		assertEquals(1000, user.jinbi);
		prompt.findViewById(R.id.btn_sure).performClick();
		// Confirming the prompt starts ShowRechargeActivity.
		assertEquals(ShowRechargeActivity.class.getName(),
				shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}
}
