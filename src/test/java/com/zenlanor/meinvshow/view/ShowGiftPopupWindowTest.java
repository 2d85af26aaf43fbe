/*
 * Opens ShowGiftPopupWindow on a bare activity, the way the room opens it, with one anchor as both
 * the contact list and the recipient. It checks the window's paging and its count field. The
 * Before method waits until the window is showing, and each test then looks up views in its
 * content view.
 */
package com.zenlanor.meinvshow.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ChatContact;
import com.zenlanor.meinvshow.bean.ShowGiftBean;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Screens;
import com.zenlanor.testutil.Wait;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the gift window, opened on an activity as the room opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShowGiftPopupWindowTest {
	private ShowGiftPopupWindow window;

	@Before
	public void open() {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Screens.initFresco(activity);
		ChatContact anchor = new ChatContact();
		anchor.masterId = "10001";
		anchor.nickName = "林小雨";
		ArrayList<ChatContact> contacts = new ArrayList<ChatContact>();
		contacts.add(anchor);
		window = new ShowGiftPopupWindow(activity, contacts, anchor, "3001");
		Wait.until("the gift window shown", window::isShowing);
	}

	private View find(int id) {
		return window.getContentView().findViewById(id);
	}

	@Test
	public void giftsGoToTheirTypeTabInPagesOfEight() {
		assertEquals("普通", ((TextView) find(R.id.common_tv)).getText().toString());
		assertEquals("特殊", ((TextView) find(R.id.special_tv)).getText().toString());
		// Nine everyday gifts (the web-only one left out) make two pages; the other tabs one each.
		ViewPager pager = (ViewPager) find(R.id.vp_gift);
		// Nine common gifts at eight per page fill two pages, and the three other tabs add one
		// page each: 2 + 3 = 5.
		assertEquals(5, pager.getAdapter().getCount());
		find(R.id.lucky_tv).performClick();
		// A tab click jumps the pager to that tab's first page. The common tab holds pages 0 and
		// 1, so the lucky tab starts at 2, and the special tab at 4.
		assertEquals(2, pager.getCurrentItem());
		find(R.id.special_tv).performClick();
		assertEquals(4, pager.getCurrentItem());
		// Idling lets the pager create its page views before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		// The last page is filled up to eight with empty cells.
		for (int c = 0; c < pager.getChildCount(); c++) {
			GridView grid = (GridView) pager.getChildAt(c).findViewById(R.id.gv_gift);
			// The special page is found by its first gift's name, since the pager's children are
			// searched without relying on their order.
			if ("城堡".equals(((ShowGiftBean) grid.getAdapter().getItem(0)).getGiftName())) {
				assertEquals("法拉利", ((ShowGiftBean) grid.getAdapter().getItem(1)).getGiftName());
				assertEquals(8, grid.getAdapter().getCount());
				return;
			}
		}
		throw new AssertionError("no page of the special gifts");
	}

	@Test
	public void aCustomCountStopsAtOneHundredThousand() {
		EditText edit = (EditText) find(R.id.edit_num);

		// A count of exactly 100000 is accepted as typed.
		edit.setText("100000");
		assertEquals("100000", edit.getText().toString());
		// A count above the limit is not clamped to 100000. Instead, the last digit typed is
		// dropped, leaving 12345.
		edit.setText("123456");
		assertEquals("12345", edit.getText().toString());
	}
}
