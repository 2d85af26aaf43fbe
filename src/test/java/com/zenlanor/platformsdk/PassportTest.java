package com.zenlanor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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

import com.zenlanor.platformsdk.bean.OrderParams;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.platformsdk.callback.AuthCallback;
import com.zenlanor.platformsdk.callback.LoginCallback;
import com.zenlanor.platformsdk.callback.PayCallBack;
import com.zenlanor.platformsdk.callback.RefreshTokenCallback;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.stub.Passport;
import com.zenlanor.stub.Pay;
import com.zenlanor.stub.Sessions;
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
	private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);
	private Application app;

	/** What the sign-in screen reported. */
	static class Auth implements AuthCallback {
		String username, uid, ppinf, failed;

		public void onLoginSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig) {
			this.username = username;
			this.uid = uid;
			this.ppinf = ppinf;
		}

		public void onLoginFailed(String msg) {
			failed = msg;
		}

		public void onRegisterSuccess() {
		}

		public void onRegisterFailed(String msg) {
		}

		public void onAutoLoginSuccess(String username, String uid) {
		}

		public void onOtherLogin(int platId, PassportActivity activity) {
		}

		public void onCancel() {
		}
	}

	/** What checkAccountState reported. */
	static class State implements AccountStateCallback {
		User user;
		String needLogin;

		public void onLoggedIn(User user) {
			this.user = user;
		}

		public void onOtherAppLogedIn(User user) {
		}

		public void onNeedLogin(String msg) {
			needLogin = msg;
		}
	}

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static String newMobile() {
		return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000L);
	}

	private PassportActivity started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(PassportActivity.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static State accountState() {
		State state = new State();
		PassportLib.checkAccountState(state);
		Wait.until("the account state", () -> state.user != null || state.needLogin != null);
		return state;
	}

	@Test
	public void registersByMobileWithTheSmsCodeAndSignsIn() {
		Auth auth = new Auth();
		PassportUILib.auth(app, auth);
		PassportActivity act = started();
		click(act, R.id.register_btn);
		String mobile = newMobile();
		type(act, R.id.register_account, mobile);
		click(act, R.id.sms_verify_btn);
		Wait.until("the SMS code", () -> Passport.smsCode(mobile) != null);
		type(act, R.id.verify_code, Passport.smsCode(mobile));
		type(act, R.id.register_password, "secret12");
		click(act, R.id.register_submit);
		Wait.until("signed in after registering", () -> auth.uid != null);
		assertEquals(mobile, auth.username);
		assertEquals(auth.uid, Sessions.uid(auth.ppinf));
		assertTrue(act.isFinishing());
	}

	@Test
	public void signsInAndRefusesAWrongPassword() {
		String mobile = newMobile();
		Passport.account(mobile, "right123");
		Auth auth = new Auth();
		PassportUILib.auth(app, auth);
		PassportActivity act = started();
		type(act, R.id.account, mobile);
		type(act, R.id.password, "wrong123");
		click(act, R.id.login_btn);
		Wait.until("the refusal", () -> auth.failed != null);
		assertEquals("用户名或密码错误", auth.failed);
		assertFalse(act.isFinishing());

		type(act, R.id.password, "right123");
		click(act, R.id.login_btn);
		Wait.until("signed in", () -> auth.uid != null);
		assertEquals(auth.uid, Sessions.uid(auth.ppinf));
		assertTrue(act.isFinishing());
	}

	@Test
	public void asksForTheCaptchaAfterThreeWrongPasswords() {
		String mobile = newMobile();
		Passport.account(mobile, "right123");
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
		for (int i = 0; i < 3; i++) {
			result[0] = null;
			PassportLib.Login(mobile, "wrong123", null, cb);
			Wait.until("a refusal", () -> result[0] != null);
		}
		PassportLib.Login(mobile, "right123", null, cb);
		Wait.until("the captcha", () -> captcha[0] != null);
		// the stand-in's captcha image for this session (4 digits, 102 px), not the placeholder
		assertEquals(102, captcha[0].getWidth());

		result[0] = null;
		PassportLib.Login(mobile, "right123", Passport.captcha(PassportLib.mSessionId), cb);
		Wait.until("signed in", () -> result[0] != null);
		assertEquals(Passport.account(mobile, "right123"), result[0]);
	}

	@Test
	public void showsTheUserAndChangesTheNickname() {
		String mobile = newMobile();
		SignIn me = SignIn.as(mobile, "secret12");
		PassportUILib.userCenter(app, msg -> fail(msg));
		PassportActivity act = started();
		Wait.until("the user's nickname", () -> ("用户" + me.uid).equals(
				((TextView) act.findViewById(R.id.user_name)).getText().toString()));
		assertEquals(mobile, ((TextView) act.findViewById(R.id.user_mobile)).getText().toString());

		click(act, R.id.user_name_layout);
		type(act, R.id.nick_name, "新昵称");
		click(act, R.id.title_right);
		Wait.until("the new nickname on the user page", () -> {
			TextView name = act.findViewById(R.id.user_name);
			return name != null && "新昵称".equals(name.getText().toString());
		});
	}

	@Test
	public void refreshesTheTokenAndKeepsTheFreshOne() {
		SignIn me = SignIn.as(newMobile(), "secret12");
		String[] fresh = new String[1];
		PassportLib.refreshToken(new RefreshTokenCallback() {
			public void onSuccess(String ppinf, String ppmdig, String pprdig) {
				fresh[0] = ppinf;
			}

			public void onFail(String error) {
				fail(error);
			}
		});
		Wait.until("the fresh token", () -> fresh[0] != null);
		assertNotEquals(me.ppinf, fresh[0]);
		assertNull(Sessions.uid(me.ppinf));
		assertEquals(me.uid, Sessions.uid(fresh[0]));
		// the saved token is the fresh one: the app is still signed in
		assertEquals(me.uid, accountState().user.getUid());
	}

	@Test
	public void signsOut() {
		SignIn me = SignIn.as(newMobile(), "secret12");
		assertEquals(me.uid, accountState().user.getUid());
		PassportLib.exit();
		assertNotNull(accountState().needLogin);
	}

	@Test
	public void signsEachRequestWithTheAppKey() throws Exception {
		String params = NetParam.getRefreshTokenParams("ck").getParamString();
		String signed = "appid" + PassportLib.mAppid + "client_keyck" + "v2" + PassportLib.mAppKey;
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
		assertTrue(params, params.contains("sign=" + md5));
	}

	/** The first link of the page at url, as the cashier's browser would follow it. */
	private static String link(String url) throws Exception {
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
		Wait.until("the cashier page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String check = link(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(check));
		assertEquals("支付失败", result[0]);
		assertTrue(act.isFinishing());

		Pay.markPaid(order);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(check));
		assertEquals("paid", result[0]);
	}
}
