/*
 * Exercises shop purchases against the stub store for a user freshly signed in before each test.
 * open() starts the shop through the corner menu's shop target and keeps its home fragment, then
 * waits until the VIP tile has its prop data. VIP prices are picked from a grid that appears after
 * the tile is tapped, while the number and horn pages are pushed onto the shop's fragment
 * container. Every purchase passes through a confirmation dialog and a toast, and the tests then
 * assert on the user's coins and props in the store.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowPropBean;
import com.zenlanor.meinvshow.bean.ShowPropItemBean;
import com.zenlanor.meinvshow.fragment.ShowShopBroadcastFragment;
import com.zenlanor.meinvshow.fragment.ShowShopHaoFragment;
import com.zenlanor.meinvshow.fragment.ShowShopHomeFragment;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.view.CornerMenu;
import com.zenlanor.stub.Store;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop from the corner menu's target when signed in (a new user has 1000 coins): a VIP, a
 * number and a horn bought, too few coins for a VIP. Nothing in the code opens the number and
 * horn pages; they are opened on the shop as the shop home opens its VIP page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowShopActivityTest {
	/**
	 * Seeded once per JVM and incremented, so each test gets a distinct eight-digit suffix behind
	 * "136".
	 */
	private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);
	private Application app;
	private Store.User user;
	private FragmentActivity shop;
	private ShowShopHomeFragment home;

	/** Signed in at the passport, then the app's own check of the stored session signs the show in. */
	@Before
	public void signIn() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		SignIn me = SignIn.as("136" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L), "secret12");
		PPUtil.checkPPAccountStatus();
		Wait.until("signed in to the show", PPUtil::isLogined);
		user = Store.get().user(me.uid);
	}

	/** Opens the shop as the menu does and waits for its props. */
	private void open() {
		shop = Robolectric.buildActivity(ShowShopActivity.class,
				new Intent(app, CornerMenu.CONFIG.TARGET.get(CornerMenu.CONFIG.MENU_ID_SHOP))).setup().get();
		home = (ShowShopHomeFragment) shop.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
		// The tile's tag is set once the props have loaded, so a non-null tag means the price data
		// is there.
		Wait.until("the VIP tiles", () -> shop.findViewById(R.id.ll_buy_vip_p).getTag() != null);
	}

	/** A page put on the shop as the shop home puts its VIP page. */
	private View show(Fragment page) {
		shop.getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, page).addToBackStack(null).commit();
		// A height above zero means the page has been laid out, so its children can be searched
		// and clicked.
		Wait.until("the page", () -> page.getView() != null && page.getView().getHeight() > 0);
		return page.getView();
	}

	/** The view in root whose text is text, or null. */
	private static View withText(View root, String text) {
		// Depth first in child order, so the first match in that order is returned when several
		// views share the text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Confirms the dialog that asks, after checking what it asks. */
	private static void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.btn_sure).performClick();
	}

	/** Taps the VIP tile and the price at index; the price grid's cell. */
	private void tapVipPrice(int index) {
		shop.findViewById(R.id.ll_buy_vip_p).performClick();
		Wait.until("the VIP prices", () -> {
			GridView grid = shop.findViewById(R.id.lebi_price_gridview);
			// Waits until the grid has a cell at index, since the prices arrive asynchronously
			// after the tap.
			return grid != null && grid.getChildCount() > index;
		});
		((GridView) shop.findViewById(R.id.lebi_price_gridview)).getChildAt(index).performClick();
	}

	@Test
	public void buysAVip() {
		open();
		tapVipPrice(0);
		confirm("确定花费800乐币购买1个月的紫色VIP吗？");
		Wait.until("bought", () -> ShadowToast.showedToast("购买成功"));
		// An 800-coin VIP taken from 1000 leaves 200.
		assertEquals(200, user.jinbi);
		// The VIP is prop "1", and its expiry must lie more than 29 days ahead for a one-month
		// purchase.
		assertTrue(user.propsUntil.get("1") > System.currentTimeMillis() + 29 * 24 * 3600 * 1000L);
	}

	@Test
	public void tooFewCoinsAsksToRecharge() {
		open();
		tapVipPrice(1);
		confirm("确定花费2200乐币购买3个月的紫色VIP吗？");
		Wait.until("refused", () -> ShadowToast.showedToast("购买失败：余额不足"));
		// After the refusal, a second dialog offers to recharge, and confirming it starts the
		// recharge activity.
		confirm("您的余额不足");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowRechargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1000, user.jinbi);
		// A refused purchase changes neither the coins nor the VIP.
		assertNull(user.propsUntil.get("1"));
	}

	@Test
	public void buysANumber() {
		open();
		View page = show(ShowShopHaoFragment.newInstance());
		Wait.until("the numbers", () -> withText(page, "6688") != null);
		// The number's text view and its buy button share one parent cell.
		View cell = (View) withText(page, "6688").getParent();
		cell.findViewById(R.id.iv_buy).performClick();
		confirm("确认购买");
		Wait.until("bought", () -> ShadowToast.showedToast("购买成功"));
		// The number costs 900 here: 1000 minus 900 leaves 100.
		assertEquals(100, user.jinbi);
		assertEquals("6688", user.masterNo);
		Wait.until("shown sold", () -> {
			View sold = withText(page, "6688");
			ImageView buy = ((View) sold.getParent()).findViewById(R.id.iv_buy);
			// Once sold, the cell's buy image switches to the sold drawable; this is checked by
			// the resource it was created from.
			return shadowOf(buy.getDrawable()).getCreatedFromResId() == R.drawable.mshow_shop_saled;
		});
	}

	@Test
	public void buysAHorn() {
		open();
		ShowPropBean horn = null;
		// Scans every key for prop id "3"; if several keys match, the last one is kept.
		for (int i = 0; i < home.propHashMap.size(); i++) {
			if (home.propHashMap.keyAt(i).getPropId().equals("3")) {
				horn = home.propHashMap.keyAt(i);
			}
		}
		assertNotNull("the shop offers the horn", horn);
		View page = show(ShowShopBroadcastFragment.newInstance(horn,
				(ArrayList<ShowPropItemBean>) home.propHashMap.get(horn)));
		ListView items = page.findViewById(R.id.lv_propItem);
		Wait.until("the horns", () -> items.getChildCount() > 0);
		items.getChildAt(0).performClick();
		confirm("确认购买");
		Wait.until("bought", () -> ShadowToast.showedToast("购买成功"));
		// One horn costs 100, and the user then owns a count of 1 of prop "3".
		assertEquals(900, user.jinbi);
		assertEquals(Integer.valueOf(1), user.propCounts.get("3"));
	}
}
