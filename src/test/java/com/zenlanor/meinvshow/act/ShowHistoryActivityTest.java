/*
 * Checks the watch-history screen for a signed-in and a signed-out user, both starting from the
 * same two rooms stored on the device. watched seeds the local database, rows lays the ListView
 * out and reads the room names top first, and deleteTopRow walks through edit mode, selection,
 * delete and the confirm dialog. Signed in, the device's rooms are uploaded to the server and
 * removed locally, and deletion goes to the server. Signed out, the list and the deletion stay in
 * the local database, and a live mark appears on the live room later.
 */
package com.zenlanor.meinvshow.act;

import static com.zenlanor.meinvshow.act.MyPages.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowHistory;
import com.zenlanor.stub.Store;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowHistoryActivityTest {

	/** Rooms watched on this device, as the home's lists record them: 3001 (live), then 3003. */
	private static Application watched() {
		Application app = RuntimeEnvironment.getApplication();
		ShowHistory first = new ShowHistory("3001", "3001", "", "小雨的歌房");
		// The first room is dated a minute back, and both tests expect the second room on top, so
		// the list is ordered by latest watch time, newest first.
		first.setLatestTime(System.currentTimeMillis() - 60000);
		ShowHistory.insertOrUpdateToLocalDB(app, first);
		ShowHistory.insertOrUpdateToLocalDB(app, new ShowHistory("3003", "3003", "", "糖糖的小屋"));
		return app;
	}

	/** The rows' room names, top first. */
	private static ArrayList<String> rows(ListView lv) {
		// populateItems makes the ListView create child views for its adapter's items; without it
		// getChildCount can still reflect an older layout after the adapter changed.
		shadowOf(lv).populateItems();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			names.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_item_live_room_name)).getText().toString());
		}
		return names;
	}

	/** In edit mode, ticks the top row and deletes it. */
	private static void deleteTopRow(ShowHistoryActivity act, ListView lv) {
		click(act.findViewById(R.id.iv_delete));
		// Entering edit mode can rebuild the rows, so they are laid out again before the top child
		// is clicked.
		shadowOf(lv).populateItems();
		click(lv.getChildAt(0));
		click(act.findViewById(R.id.btn_delete));
		// Deleting asks for confirmation in a dialog, so the test confirms through the sure button
		// of the latest dialog.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
	}

	@Test
	public void signedInListsTheRoomsWatchedFromTheServerAndDeletesOne() {
		Application app = watched();
		SignIn me = MyPages.signIn();
		ShowHistoryActivity act = MyPages.start(ShowHistoryActivity.class);
		ListView lv = act.findViewById(R.id.lv);
		// The server's answer arrives after the screen starts, so the test waits for both rooms in
		// the adapter before reading rows.
		Wait.until("the server's history", () -> lv.getAdapter().getCount() == 2);
		assertEquals(java.util.Arrays.asList("糖糖的小屋", "小雨的歌房"), rows(lv));
		// the device's rooms went to the server and left the device
		assertNull(ShowHistory.getAllFromLocalDB(app));

		deleteTopRow(act, lv);
		Wait.until("one room left", () -> lv.getAdapter().getCount() == 1);
		// After deleting the top room, the server's record for this user keeps only 3001.
		assertEquals(Collections.singleton("3001"), Store.get().user(me.uid).history.keySet());
	}

	@Test
	public void signedOutListsTheDevicesRoomsMarksTheLiveOneAndDeletesOne() {
		Application app = watched();
		ShowHistoryActivity act = MyPages.start(ShowHistoryActivity.class);
		ListView lv = act.findViewById(R.id.lv);
		assertEquals(java.util.Arrays.asList("糖糖的小屋", "小雨的歌房"), rows(lv));
		// The live mark is set after the rows are first drawn, so each check lays the rows out
		// again and reads row 1, room 3001.
		Wait.until("the live mark", () -> {
			rows(lv);
			return lv.getChildAt(1).findViewById(R.id.iv_item_living).getVisibility() == View.VISIBLE;
		});
		assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.iv_item_living).getVisibility());

		deleteTopRow(act, lv);
		// Signed out, the deletion is local and takes effect at once, without a wait.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("3001", ShowHistory.getAllFromLocalDB(app).get(0).getRoomId());
	}
}
