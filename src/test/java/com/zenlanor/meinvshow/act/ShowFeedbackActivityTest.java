/*
 * Opens the feedback screen against StubServer and checks its contacts. There are three QQ rows:
 * the activity contact first, then the configured ones. The test waits for their online icons,
 * checks the first phone row and checks the chat intent that tapping a QQ button starts. The icons
 * are filled in after the screen is built, so the test waits for all three before comparing them.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowFeedbackActivityTest {

	/**
	 * Returns the resource id that the row's QQ button drawable was made from, or 0 while the
	 * button has no drawable yet, so the wait below can tell an unset state from a loaded one.
	 */
	private static int icon(LinearLayout list, int row) {
		ImageView qq = (ImageView) list.getChildAt(row).findViewById(R.id.btn_qq);
		return qq.getDrawable() == null ? 0 : shadowOf(qq.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTheQQContactsWithTheirStateAndStartsAConversation() {
		StubServer.start();
		ShowFeedbackActivity page = Robolectric.buildActivity(ShowFeedbackActivity.class).setup().get();

		// the activity contact, then ShowConfig's; data/qq.json has the first two online
		final LinearLayout qq = (LinearLayout) page.findViewById(R.id.vQQ);
		assertEquals(3, qq.getChildCount());
		assertEquals("活动客服:", ((TextView) qq.getChildAt(0).findViewById(R.id.tvContactTitle)).getText().toString());
		assertEquals("客户服务2:", ((TextView) qq.getChildAt(2).findViewById(R.id.tvContactTitle)).getText().toString());
		// The online states come in after setup, so every row must have a drawable before any icon
		// is compared; otherwise a half-loaded list would give 0 for some rows.
		Wait.until("the online states", () -> icon(qq, 0) != 0 && icon(qq, 1) != 0 && icon(qq, 2) != 0);
		// The orange icon marks an online contact: the first two rows per the data, while the
		// third is gray.
		assertEquals(R.drawable.mshow_icon_call_qq_orange, icon(qq, 0));
		assertEquals(R.drawable.mshow_icon_call_qq_orange, icon(qq, 1));
		assertEquals(R.drawable.mshow_icon_call_qq_gray, icon(qq, 2));

		LinearLayout phones = (LinearLayout) page.findViewById(R.id.vPhone);
		assertEquals("400-000-0000", ((TextView) phones.getChildAt(0).findViewById(R.id.tv_phone)).getText().toString());

		// Tapping the second row's button should start a VIEW intent whose data carries that
		// contact's number in the uin query parameter.
		qq.getChildAt(1).findViewById(R.id.btn_qq).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("1234567891", chat.getData().getQueryParameter("uin"));
	}
}
