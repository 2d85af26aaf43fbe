/*
 * Exercises the passport SDK against the stub server: sign-up, password reset, the captcha, the
 * user center, session refresh on app start, request signing and the cashier. UI tests begin with
 * a call that launches PassportActivity and pick up the launched intent with started. They then
 * drive the activity with type and click, waiting on the stub's records or on views at each
 * asynchronous step. Each test uses a fresh mobile number, so accounts made by different tests do
 * not collide.
 */
package com.zenlanor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.act.ShowMyActivity;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.platformsdk.bean.OrderParams;
import com.zenlanor.platformsdk.callback.LoginCallback;
import com.zenlanor.platformsdk.callback.PayCallBack;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.stub.Passport;
import com.zenlanor.stub.Pay;
import com.zenlanor.stub.Sessions;
import com.zenlanor.stub.Store;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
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

@RunWith(RobolectricTestRunner.class)
public class PassportTest {
	/**
	 * Seeded from the clock so separate runs start from different numbers. The atomic counter
	 * keeps numbers unique across tests within one run.
	 */
	private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);
	private Application app;

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static String newMobile() {
		// Always eleven digits: the counter is reduced below 10^8 and zero-padded to eight.
		// Counter 12345 gives 13900012345, and the sequence wraps after 99999999.
		return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L);
	}

	private PassportActivity started() {
		// Takes the intent the last call launched and fails unless it targets PassportActivity. It
		// then builds and sets up the activity from that intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PassportActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PassportActivity.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Advancing the main looper by 500 ms runs the work the click posted, including delayed
		// steps, before the test continues.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void registersByMobileFromTheMyPageAndTheAppIsSignedIn() {
		ShowMyActivity my = Robolectric.buildActivity(ShowMyActivity.class).setup().get();
		// The sign-in button on the My page must launch PassportActivity, which started checks.
		my.findViewById(com.zenlanor.meinvshow.R.id.btn_login).performClick();
		PassportActivity act = started();
		click(act, R.id.register_btn);
		String mobile = newMobile();
		type(act, R.id.register_account, mobile);
		click(act, R.id.sms_verify_btn);
		// The stub records the SMS code it would send, so the test reads the code from the stub.
		Wait.until("the SMS code", () -> Passport.smsCode(mobile) != null);
		type(act, R.id.verify_code, Passport.smsCode(mobile));
		type(act, R.id.register_password, "secret12");
		click(act, R.id.register_submit);
		Wait.until("the app signed in", PPUtil::isLogined);
		assertTrue(act.isFinishing());
		PPUserBean me = UserDBUtil.getLoginedUser();
		assertEquals(mobile, me.getUsername());
		// The stored ppinf is a session the stub knows, and it maps to the same uid.
		assertEquals(me.getUid(), Sessions.uid(me.getPpinf()));
		// The show-side user stored after sign-in has the same id as the passport user.
		assertEquals(me.getUid(), UserDBUtil.getLoginShowUser().getUserId());
		// the My page shows the user the show API knows
		String name = Store.get().user(me.getUid()).name;
		// The My page updates after sign-in, so its nickname is polled until it shows the name the
		// store holds for this uid.
		Wait.until("the user on the My page", () -> name.equals(
				((TextView) my.findViewById(com.zenlanor.meinvshow.R.id.tv_nickname)).getText().toString()));
	}

	@Test
	public void resetsAForgottenPasswordByTheBoundMobileAndSignsInWithIt() {
		String mobile = newMobile();
		// Creates the account beforehand with a known password.
		Passport.account(mobile, "old12345");
		ShowMyActivity my = Robolectric.buildActivity(ShowMyActivity.class).setup().get();
		my.findViewById(com.zenlanor.meinvshow.R.id.btn_login).performClick();
		PassportActivity act = started();
		click(act, R.id.forget_pwd);
		type(act, R.id.forget_pwd_account, mobile);
		click(act, R.id.title_right);
		// The bound mobile's view appears only once the account lookup has answered, so the test
		// waits for it.
		Wait.until("the bound mobile's step", () -> act.findViewById(R.id.modify_mobile) != null);
		assertEquals(mobile, ((TextView) act.findViewById(R.id.modify_mobile)).getText().toString());
		click(act, R.id.sms_verify_btn);
		Wait.until("the SMS code", () -> Passport.smsCode(mobile) != null);
		type(act, R.id.modify_pwd1, "new12345");
		type(act, R.id.modify_pwd2, "new12345");
		// Appending a digit makes the code wrong while both passwords are valid and matching, so
		// the refusal is about the code.
		type(act, R.id.verify_code, Passport.smsCode(mobile) + "0");
		click(act, R.id.title_right);
		// The refusal is shown in a popup window, so its message view is read from the latest
		// popup.
		Wait.until("the wrong code refused", () -> "验证码错误".equals(((TextView) shadowOf(app).getLatestPopupWindow()
				.getContentView().findViewById(R.id.pop_message)).getText().toString()));

		// The same form is resubmitted with the right code; the new passwords are still filled in.
		type(act, R.id.verify_code, Passport.smsCode(mobile));
		click(act, R.id.title_right);
		// A successful reset returns to the sign-in form, which is then used with the new
		// password.
		Wait.until("back at the sign-in", () -> act.findViewById(R.id.login_btn) != null);
		type(act, R.id.account, mobile);
		type(act, R.id.password, "new12345");
		click(act, R.id.login_btn);
		Wait.until("the app signed in", PPUtil::isLogined);
		assertEquals(mobile, UserDBUtil.getLoginedUser().getUsername());
	}

	@Test
	public void asksForTheCaptchaAfterThreeWrongPasswords() {
		String mobile = newMobile();
		Passport.account(mobile, "right123");
		// Single-slot arrays let the anonymous callback report back. The captcha and the result
		// are kept apart, so a captcha request is not mistaken for a refusal or a success.
		Bitmap[] captcha = new Bitmap[1];
		String[] result = new String[1];
		LoginCallback cb = new LoginCallback() {
			public void onSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig) {
				result[0] = uid;
			}

			public void onFail(String msg) {
				result[0] = msg;
			}

			public void onNeedCaptcha(Bitmap bm) {
				captcha[0] = bm;
			}
		};
		// Each wrong attempt is awaited before the next, so the stub sees three separate failures.
		for (int i = 0; i < 3; i++) {
			result[0] = null;
			PassportLib.Login(mobile, "wrong123", null, cb);
			Wait.until("a refusal", () -> result[0] != null);
		}
		// Even with the right password, the fourth attempt asks for a captcha instead of signing
		// in.
		PassportLib.Login(mobile, "right123", null, cb);
		Wait.until("the captcha", () -> captcha[0] != null);
		// the stand-in's captcha image for this session (4 digits, 102 px), not the placeholder
		assertEquals(102, captcha[0].getWidth());

		result[0] = null;
		// The stub's answer for the session PassportLib holds is passed as the captcha, so the
		// session id must stay the same between the two logins.
		PassportLib.Login(mobile, "right123", Passport.captcha(PassportLib.mSessionId), cb);
		Wait.until("signed in", () -> result[0] != null);
		// Calling account again with the same mobile and password returns the uid, which onSuccess
		// writes into result.
		assertEquals(Passport.account(mobile, "right123"), result[0]);
	}

	@Test
	public void showsTheUserAndChangesTheNickname() {
		String mobile = newMobile();
		SignIn me = SignIn.as(mobile, "secret12");
		// The callback fails the test if the user center reports an error.
		PassportUILib.userCenter(app, msg -> fail(msg));
		PassportActivity act = started();
		// A new account's nickname is 用户 followed by its uid.
		Wait.until("the user's nickname", () -> ("用户" + me.uid).equals(
				((TextView) act.findViewById(R.id.user_name)).getText().toString()));
		assertEquals(mobile, ((TextView) act.findViewById(R.id.user_mobile)).getText().toString());

		// Tapping the name row opens the nickname editor, and title_right submits it.
		click(act, R.id.user_name_layout);
		type(act, R.id.nick_name, "新昵称");
		click(act, R.id.title_right);
		// After saving, the user page is shown again. Its name view may be absent while the
		// screens switch, hence the null check.
		Wait.until("the new nickname on the user page", () -> {
			TextView name = act.findViewById(R.id.user_name);
			return name != null && "新昵称".equals(name.getText().toString());
		});
	}

	@Test
	public void theAppsStartRefreshesTheStoredSession() {
		SignIn me = SignIn.as(newMobile(), "secret12");
		// SignIn.as leaves the app signed out; the stored session is only picked up on the app's
		// start.
		assertFalse(PPUtil.isLogined());
		// Running onCreate again replays the app's start, which refreshes the stored session.
		app.onCreate();
		Wait.until("the app signed in", PPUtil::isLogined);
		String fresh = UserDBUtil.getLoginedUser().getPpinf();
		assertNotEquals(me.ppinf, fresh);
		// After the refresh the stub no longer knows the old ppinf, and the new one maps to the
		// same user.
		assertNull(Sessions.uid(me.ppinf));
		assertEquals(me.uid, Sessions.uid(fresh));
	}

	@Test
	public void signsEachRequestWithTheAppKey() throws Exception {
		String params = NetParam.getRefreshTokenParams("ck").getParamString();
		// The signed string joins each parameter's name and value in the order appid, client_key,
		// v, then the app key. The request must carry its MD5 as the sign parameter.
		String signed = "appid" + PassportLib.mAppid + "client_keyck" + "v2" + PassportLib.mAppKey;
		// %032x gives lower-case hex padded to 32 digits, so a digest that starts with zero bits
		// keeps its leading zeros.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
		assertTrue(params, params.contains("sign=" + md5));
	}

	/** The first link of the page at url, as the cashier's browser would follow it. */
	private static String link(String url) throws Exception {
		// Fetches the page over HTTP and returns its first href. A page without one fails the
		// test.
		try (InputStream in = new URL(url).openStream()) {
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
			assertTrue(url, m.find());
			return m.group(1);
		}
	}

	@Test
	public void theCashierAnswersUnpaidUntilTheOrderIsPaid() throws Exception {
		SignIn me = SignIn.as(newMobile(), "secret12");
		String[] result = new String[1];
		// The order number reuses the mobile counter, so each order is unique.
		String order = "R" + newMobile();
		PassportUILib.pay(app, new OrderParams(order, "乐币", "10", "充值1000乐币", me.pprdig, me.ppinf), new PayCallBack() {
			public void onSuccess(int type) {
				result[0] = "paid";
			}

			public void onFailed(int type, String message) {
				result[0] = message;
			}

			public void onExit() {
			}

			public void unautherized() {
				result[0] = "unautherized";
			}
		});
		PassportActivity act = started();
		WebView web = act.findViewById(R.id.passport_pay_webview);
		// The pay page loads asynchronously, so the cashier URL is read once the web view has
		// loaded something.
		Wait.until("the cashier page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The cashier page links to a check page, and the check page's link is the result URL.
		// That URL is handed to the web view client as a browser would.
		String check = link(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(check));
		// Before payment, the result link makes the callback report failure and closes the
		// passport screen.
		assertEquals("支付失败", result[0]);
		assertTrue(act.isFinishing());

		Pay.markPaid(order);
		// The check page is fetched again after payment, and its link now leads the callback to
		// onSuccess.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(check));
		assertEquals("paid", result[0]);
	}
}
