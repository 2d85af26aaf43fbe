/*
 * Builds and fires the intents that open screens. start is the common path; the other methods fill
 * in its extras or hold it back until the user has signed in.
 */
package com.zenlanor.meinvshow.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlanor.meinvshow.act.ShowRechargeActivity;
import com.zenlanor.meinvshow.act.WebViewActivity;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.util.PPUtil;

/**
 * Opens the app's screens.
 */
public class PageCtrl {

	/**
	 * Starts the screen with the extras; finishFrom closes the caller. Flags are added to the
	 * intent when given.
	 */
	public static void start(Context from, Class<?> to, boolean finishFrom, Integer flags, Bundle extras) {
		Intent intent = new Intent(from, to);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (flags != null) {
			intent.addFlags(flags);
		}
		// A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
		// to start an activity.
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
		// Finishing happens after startActivity and is skipped for non-Activity contexts, where
		// finishFrom has no effect.
		if (finishFrom && from instanceof Activity) {
			((Activity) from).finish();
		}
	}

	/** A web page with its title; category tells what kind of page it is. */
	public static void start2WebViewActivity(Context from, String url, String category, String title) {
		Bundle extras = new Bundle();
		extras.putString(WebViewActivity.EXTRA_URL, url);
		extras.putString(WebViewActivity.EXTRA_CATEGORY, category);
		extras.putString(WebViewActivity.EXTRA_TITLE, title);
		// Never finishes the caller and adds no flags.
		start(from, WebViewActivity.class, false, null, extras);
	}

	/** The recharge screen, which needs a signed-in user: asks to sign in first. */
	public static void startShowRechargeActivity(final Context from) {
		if (PPUtil.isLogined()) {
			start(from, ShowRechargeActivity.class, false, null, null);
			return;
		}
		// When not signed in, the recharge screen opens only from the sign-in success callback; a
		// failed or cancelled sign-in leaves the user where they were.
		PPUtil.showLoginDialog(from, new PPUtil.LoginCallback() {

			@Override
			public void onLoginSuccess(PPUserBean ppUserBean) {
				start(from, ShowRechargeActivity.class, false, null, null);
			}

			@Override
			public void onLoginFail(String msg) {
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
