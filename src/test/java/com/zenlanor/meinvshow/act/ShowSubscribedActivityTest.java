/*
 * Drives the subscribed-anchors screen from start to finish. Two anchors are subscribed through
 * the same helper the subscribe test uses, then the screen is started. Loading is asynchronous, so
 * the test waits on the list's own adapter count. It then enters delete mode, cancels one anchor
 * and confirms the dialog. The result is checked in three places: the stored subscriptions, the
 * device's push tags and the broadcast the screen sends.
 */
package com.zenlanor.meinvshow.act;

import static com.zenlanor.meinvshow.act.MyPages.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.view.XListView;
import com.zenlanor.stub.Push;
import com.zenlanor.stub.Store;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowSubscribedActivityTest {

	/**
	 * The list view wraps its adapter with header and footer rows, so only the wrapped adapter's
	 * count equals the number of anchors; the wrapper's count would be larger.
	 */
	private static ListAdapter anchors(XListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The row showing this anchor's name. */
	private static View row(XListView lv, String name) {
		// Robolectric does not lay out list rows by itself, so the rows are populated before
		// getChildCount is read. Rows without the name view, such as headers, give null and are
		// skipped.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView nick = lv.getChildAt(i).findViewById(R.id.tv_item_anchor_name);
			if (nick != null && name.equals(nick.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row of " + name);
	}

	@Test
	public void listsTheSubscribedAnchorsAndUnsubscribesOne() {
		SignIn me = MyPages.signIn();
		SubscribePushTagTest.subscribe("10001");
		SubscribePushTagTest.subscribe("10002");
		ShowSubscribedActivity act = MyPages.start(ShowSubscribedActivity.class);
		XListView lv = act.findViewById(R.id.xlv);
		Wait.until("the subscribed anchors", () -> anchors(lv).getCount() == 2);
		assertEquals(View.VISIBLE, row(lv, "林小雨").findViewById(R.id.iv_item_living).getVisibility());

		// The steps go in the order a user takes them: delete mode first, then the row's cancel
		// button, then the confirm button of the dialog that button opens.
		click(act.findViewById(R.id.iv_delete));
		click(row(lv, "苏晴").findViewById(R.id.btn_item_cancel_sub));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
		Wait.until("one anchor left", () -> anchors(lv).getCount() == 1);
		assertEquals(Collections.singleton("10001"), Store.get().user(me.uid).subscriptions);
		// Polled like the list count, since the check passes only once the push stub no longer
		// holds the cancelled anchor's tag.
		Wait.until("the anchor's push tag removed", () -> !Push.tags(ShowMainApplication.IMEI).contains("SHOW_1_10002"));
		// Every broadcast sent is scanned, and one with the cancel action that carries the
		// cancelled anchor's id is enough. The |= keeps a match once it is found.
		boolean told = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= ShowSubscribedActivity.ACTION_SHOW_EVENT_CANCEL_SUBSCRIBE.equals(i.getAction())
					&& "10002".equals(i.getStringExtra(ShowSubscribedActivity.ACTION_EXTRA_KEY_MASTER_ID));
		}
		assertTrue(told);
	}
}
