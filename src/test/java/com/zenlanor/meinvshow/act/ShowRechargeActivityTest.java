/*
 * Drives the recharge screen against the stub server for a user freshly signed in before each
 * test. The screen is opened through the corner menu's recharge target, 10 yuan is ordered, and
 * the cashier activity that the order starts is rebuilt from its intent. The cashier page is then
 * walked by plain HTTP, and its final URL is handed back to the cashier's WebViewClient. The tests
 * assert on the order's paid flag, the app's log or toast, and the stored and shown coin balance.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.view.CornerMenu;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.stub.Pay;
import com.zenlanor.stub.Store;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Screens;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Recharge from the corner menu's target: the order, the pay cashier, the order's status. */
@RunWith(RobolectricTestRunner.class)
public class ShowRechargeActivityTest {
	/**
	 * Seeded once per JVM and then incremented, so every test signs up a distinct number: seed
	 * 12345678 gives 12345679 and "13712345679". The modulo keeps the number to eight digits, so
	 * the mobile stays eleven digits long.
	 */
	private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);
	private Application app;
	private Store.User user;
	private ShowRechargeActivity act;
	private PassportActivity cashier;
	private WebView web;

	/** Signed in at the passport, then the app's own check of the stored session signs the show in. */
	@Before
	public void signIn() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		SignIn me = SignIn.as("137" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L), "secret12");
		// SignIn.as only signs in at the passport, and this call is what makes the app take up
		// that session; the wait below polls until it has.
		PPUtil.checkPPAccountStatus();
		Wait.until("signed in to the show", PPUtil::isLogined);
		user = Store.get().user(me.uid);
	}

	/** Opens recharge as the menu does, orders 10 yuan and opens the cashier; the order's id. */
	private String orderTenYuan() {
		act = Robolectric.buildActivity(ShowRechargeActivity.class,
				new Intent(app, CornerMenu.CONFIG.TARGET.get(CornerMenu.CONFIG.MENU_ID_RECHARGE))).setup().get();
		TextView lebi = act.findViewById(R.id.tv_lebi);
		// The shown balance is the starting point both payment tests compare against.
		Wait.until("the balance", () -> "乐币余额：1000".equals(lebi.getText().toString()));
		act.findViewById(R.id.rb_other).performClick();
		((EditText) act.findViewById(R.id.et_other)).setText("10");
		act.findViewById(R.id.tv_next).performClick();
		// The cashier is started by the app, so it is peeked first and then taken from the queue
		// in the next step to build it as a real activity.
		Wait.until("the cashier started", () -> shadowOf(app).peekNextStartedActivity() != null);
		cashier = Robolectric.buildActivity(PassportActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		web = cashier.findViewById(com.zenlanor.platformsdk.R.id.passport_pay_webview);
		Wait.until("the cashier page", () -> shadowOf(web).getLastLoadedUrl() != null);
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// The amount typed in the "other" field reaches the cashier URL unchanged, and the order
		// id is read from the same URL.
		assertEquals("10", page.getQueryParameter("totalPriceStr"));
		return page.getQueryParameter("bpOrderId");
	}

	/** The first link of the page at url, as the cashier's browser would follow it. */
	private static String link(String url) throws Exception {
		// Fetches the page over a real connection to the stub server, not through the WebView, and
		// returns the first href in document order.
		try (InputStream in = new URL(url).openStream()) {
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
			assertTrue(url, m.find());
			return m.group(1);
		}
	}

	/** The payer finishes at the cashier: the page it returns to the app with. */
	private void finishAtTheCashier() throws Exception {
		// The cashier page links to a next page, and that page links to the return URL, so two
		// hops reach the URL the app is meant to intercept.
		String result = link(link(shadowOf(web).getLastLoadedUrl()));
		// Calls the client's URL check the way the WebView would on navigation; the app reacts by
		// closing the cashier.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result);
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void noAmountMakesNoOrder() {
		act = Robolectric.buildActivity(ShowRechargeActivity.class,
				new Intent(app, CornerMenu.CONFIG.TARGET.get(CornerMenu.CONFIG.MENU_ID_RECHARGE))).setup().get();
		act.findViewById(R.id.tv_next).performClick();
		assertTrue(ShadowToast.showedToast("请输入充值金额"));
	}

	@Test
	public void theCashierAnswersUnpaidAndTheAppSaysSo() throws Exception {
		String order = orderTenYuan();
		finishAtTheCashier();
		assertFalse(Pay.isPaid(order));
		boolean said = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("info")) {
			// The OR gathers over every item, so one matching INFO entry anywhere in the "info"
			// log is enough.
			said |= item.type == Log.INFO && "支付失败".equals(item.msg);
		}
		assertTrue("the app logs the failed payment", said);
		// Runs the main looper 11 seconds ahead, so work the app delays by up to that much, such
		// as the status check, has run before the balance is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1000, user.jinbi);
		assertEquals("乐币余额：1000", ((TextView) act.findViewById(R.id.tv_lebi)).getText().toString());
	}

	@Test
	public void aPaidOrderIsReportedPaidAndAddsTheCoins() throws Exception {
		String order = orderTenYuan();
		// Marked paid on the stub before the return URL is followed, so the later status check
		// finds the order paid.
		Pay.markPaid(order);
		finishAtTheCashier();
		TextView lebi = act.findViewById(R.id.tv_lebi);
		Screens.waitWithClock("the status check after 10 s", () -> ShadowToast.showedToast("订单支付成功"));
		// The balance goes from 1000 to 2000, so the assertions expect 10 yuan to add 1000 coins,
		// both in the store and on screen.
		assertEquals(2000, user.jinbi);
		assertEquals("乐币余额：2000", lebi.getText().toString());
	}
}
