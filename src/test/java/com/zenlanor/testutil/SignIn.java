/*
 * Makes the account on the passport stub, then runs PassportLib.Login and blocks, running the main
 * looper, until a callback reports success or failure. Success returns the five values the
 * callback got; a failure message or a captcha request fails the test with an AssertionError.
 */
package com.zenlanor.testutil;

import android.graphics.Bitmap;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.callback.LoginCallback;
import com.zenlanor.stub.Passport;
import com.zenlanor.stub.StubServer;

/**
 * Signs in at the passport stand-in without the sign-in screen: the account is made at the
 * stand-in, then PassportLib.Login runs as the screen would run it and saves the token.
 */
public final class SignIn {
	public String username;
	public String uid;
	public String ppinf;
	public String ppmdig;
	public String pprdig;

	private SignIn() {
	}

	/** Needs the Application started (it calls PassportLib.init). */
	public static SignIn as(String mobile, String password) {
		StubServer.start();
		Passport.account(mobile, password);
		final SignIn s = new SignIn();
		// A one-element array lets the anonymous callback hand its failure message out.
		final String[] error = new String[1];
		PassportLib.Login(mobile, password, null, new LoginCallback() {
			@Override
			public void onSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig) {
				s.username = username;
				s.uid = uid;
				s.ppinf = ppinf;
				s.ppmdig = ppmdig;
				s.pprdig = pprdig;
			}

			@Override
			public void onFail(String msg) {
				error[0] = msg;
			}

			@Override
			public void onNeedCaptcha(Bitmap bm) {
				error[0] = "captcha";
			}
		});
		// If no callback ever runs, Wait fails after its timeout instead.
		Wait.until("signed in as " + mobile, () -> s.uid != null || error[0] != null);
		// uid is the success marker: a success reporting a null uid counts as a refusal, with the
		// error still null.
		if (s.uid == null) {
			throw new AssertionError("sign-in refused: " + error[0]);
		}
		return s;
	}
}
