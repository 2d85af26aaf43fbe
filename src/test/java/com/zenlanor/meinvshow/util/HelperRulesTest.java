/*
 * Checks two helper rules. UIHelper's request-failure toasts pick their text from the exception
 * type and reach the main thread from any thread. StringUtils.split is checked on empty input and
 * literal separators.
 */
package com.zenlanor.meinvshow.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zenlanor.meinvshow.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	@Test
	public void requestFailuresToastWhatWentWrongFromAnyThread() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		// Each exception type has its own message: timeouts, unknown hosts and JSON errors map to
		// three different strings.
		UIHelper.toast(ctx, new SocketTimeoutException());
		assertEquals(ctx.getString(R.string.mshow_net_timeout), ShadowToast.getTextOfLatestToast());
		UIHelper.toast(ctx, new UnknownHostException());
		assertEquals(ctx.getString(R.string.mshow_network_error), ShadowToast.getTextOfLatestToast());
		UIHelper.toast(ctx, new JSONException("bad"));
		assertEquals(ctx.getString(R.string.mshow_data_exception), ShadowToast.getTextOfLatestToast());

		// a network callback thread: the toast is shown on the main thread
		Thread worker = new Thread(() -> UIHelper.toast(ctx, "购买成功"));
		worker.start();
		worker.join();
		// The worker's toast is posted to the main looper, so it appears only after the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

		// With no active network, toastAsync shows the no-network text even for a timeout, so the
		// connection state wins over the exception type.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UIHelper.toastAsync(ctx, new SocketTimeoutException());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ctx.getString(R.string.mshow_no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splitGivesTheShopRowsAndNoneForEmptyText() {
		// Null and empty text both give an empty array.
		assertEquals(0, StringUtils.split(null, ";").length);
		assertEquals(0, StringUtils.split("", ";").length);
		// A trailing separator adds no empty last element, so two entries come back.
		assertArrayEquals(new String[] { "专属标识", "进场特效" }, StringUtils.split("专属标识;进场特效;", ";"));
		// the separator is plain text, not a pattern
		assertArrayEquals(new String[] { "1", "2" }, StringUtils.split("1|2", "|"));
	}
}
