/*
 * Checks that view links under the app's scheme reach SchemaHandlerActivity through the manifest,
 * and what the handler does for each path. For each link, link builds the ACTION_VIEW intent and
 * open runs the handler through setup with it. started then takes the next intent the handler
 * launched and asserts which screen it targets. The test checks the extras passed and whether the
 * handler finishes: it finishes at once for every path except the sign-in, where it stays open for
 * the sign-in screen's answer.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.platformsdk.PassportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemaHandlerActivityTest {

	/**
	 * Uri.parse keeps the query string, so parameters such as roomid reach the handler through the
	 * intent's data.
	 */
	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	private static Activity open(String uri) {
		return Robolectric.buildActivity(SchemaHandlerActivity.class, link(uri)).setup().get();
	}

	/**
	 * getNextStartedActivity hands back the launched intent and removes it from the shadow's
	 * queue. If nothing was started, next is null and getComponent throws, so a missing launch
	 * fails the test here.
	 */
	private static Intent started(Activity handler, Class<?> screen) {
		Intent next = shadowOf(handler).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void eachPathLandsOnItsScreen() {
		// the manifest gives the links to the handler
		assertEquals(SchemaHandlerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link("meinvshow://show/liveshow?roomid=3001"), 0).activityInfo.name);

		Activity handler = open("meinvshow://show/liveshow?roomid=3001");
		assertEquals("3001", started(handler, ShowRoomActivity.class).getStringExtra("roomid"));
		assertTrue(handler.isFinishing());

		handler = open("meinvshow://show/activity?url=" + Uri.encode("http://127.0.0.1/show/page/act_2.html"));
		Intent page = started(handler, WebViewActivity.class);
		assertEquals("http://127.0.0.1/show/page/act_2.html", page.getStringExtra(WebViewActivity.EXTRA_URL));
		assertEquals("活动", page.getStringExtra(WebViewActivity.EXTRA_TITLE));
		assertTrue(handler.isFinishing());

		// signed out: the sign-in opens, and the handler waits for its answer
		handler = open("meinvshow://show/passport");
		started(handler, PassportActivity.class);
		assertFalse(handler.isFinishing());

		// Storing a user marked as logged in before the purchase link makes the handler go
		// straight to the recharge screen and finish.
		PPUserBean user = new PPUserBean();
		user.setUid("7");
		user.setUsername("秀7");
		user.setPpinf("t");
		user.setIslogin("1");
		UserDBUtil.addUser(user);
		handler = open("meinvshow://show/purchase");
		started(handler, ShowRechargeActivity.class);
		assertTrue(handler.isFinishing());

		// a path the app does not know leaves no blank screen
		handler = open("meinvshow://show/news?id=1");
		// For an unknown path nothing is started, yet the handler still finishes.
		assertNull(shadowOf(handler).getNextStartedActivity());
		assertTrue(handler.isFinishing());
	}
}
