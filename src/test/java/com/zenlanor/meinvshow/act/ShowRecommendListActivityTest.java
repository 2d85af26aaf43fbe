/*
 * Checks the recommended-rooms list: its first load, a pull-to-refresh, and opening a room from a
 * row. It also checks that after a failed reload the list is still filled from the reply stored on
 * an earlier load.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.view.XListView;
import com.zenlanor.stub.ShowApi;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowRecommendListActivityTest {
	/**
	 * The stub route of the list request, which the failure test replaces and then restores.
	 */
	private static final String MORE = ShowApi.show("/m/more.action");

	@Before
	public void setUp() {
		StubServer.start();
	}

	private static ShowRecommendListActivity openLoaded() {
		ShowRecommendListActivity page = Robolectric.buildActivity(ShowRecommendListActivity.class).setup().get();
		final XListView list = (XListView) page.findViewById(R.id.lv_show_roomlist);
		// the recommended rooms of data/show.json, two a row
		Wait.until("the recommended anchors", () -> rows(list).getCount() == 2);
		return page;
	}

	private static BaseAdapter rows(XListView list) {
		// XListView wraps its adapter with header and footer rows, so the data adapter is
		// unwrapped to count rooms and build rows without those rows.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRecommendedAnchorsRefreshesAndOpensARoom() {
		ShowRecommendListActivity page = openLoaded();
		XListView list = (XListView) page.findViewById(R.id.lv_show_roomlist);
		// Builds a fresh row view from the adapter; its click listeners are the ones the adapter
		// sets, so clicking it still reaches the activity.
		View first = rows(list).getView(0, null, list);
		assertEquals("林小雨", name(first, R.id.tv_item_anchor_name1));
		assertEquals("米粒儿", name(first, R.id.tv_item_anchor_name2));
		assertEquals("白糖糖", name(rows(list).getView(1, null, list), R.id.tv_item_anchor_name1));

		list.startRefresh();
		// The refresh is done once the list stops refreshing; the count must be back to two rows
		// afterwards.
		Wait.until("the refresh", () -> !list.isRefreshing());
		assertEquals(2, rows(list).getCount());

		first.findViewById(R.id.v_item_show_room_right).performClick();
		Intent room = shadowOf(page).getNextStartedActivity();
		assertEquals(ShowRoomActivity.class.getName(), room.getComponent().getClassName());
		// The right half of the first row opens the room whose id goes into the "roomid" extra.
		assertEquals("3006", room.getStringExtra("roomid"));
	}

	@Test
	public void showsTheLastListWhenTheServerFails() throws Exception {
		// The first load lets the app store the reply, and finishing the page means the second
		// open starts from scratch.
		openLoaded().finish();
		// From here the list route answers 500 with an empty body, so only the stored reply can
		// fill the list.
		StubServer.start().on(MORE, call -> call.reply(500, "text/plain", new byte[0]));
		try {
			// the stored reply comes back through onCacheLoaded
			openLoaded();
		} finally {
			// Restores the normal handler even if the open times out, so later tests see the
			// normal list.
			StubServer.start().on(MORE, ShowApi::more);
		}
	}
}
