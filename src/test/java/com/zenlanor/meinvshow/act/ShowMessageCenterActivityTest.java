/*
 * Opens the message center against StubServer and checks the push list end to end. It checks
 * eleven messages, newest first and unread; a tap marks a message read and opens its detail; edit
 * mode deletes a message. Opening the screen again rebuilds the list from the server but keeps the
 * read mark and the deletion. open is called twice and builds a fresh activity each time, so the
 * second list reflects only what was kept between screens.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.PushTab;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowMessageCenterActivityTest {

	/** The message center opened, once the push list has answered all its pages. */
	private static ListView open() {
		// Setup triggers the push list load; the test waits until the loading indicator is no
		// longer VISIBLE, which it takes as all pages having answered.
		StubServer.start();
		ShowMessageCenterActivity act = Robolectric.buildActivity(ShowMessageCenterActivity.class).setup().get();
		final View loading = act.findViewById(R.id.pb_empty_loading);
		Wait.until("the push list loaded", () -> loading.getVisibility() != View.VISIBLE);
		return (ListView) act.findViewById(R.id.message_list);
	}

	private static PushTab row(ListView list, int i) {
		return (PushTab) list.getAdapter().getItem(i);
	}

	@Test
	public void listsMarksReadDeletesAndOpensDetail() {
		// the stand-in's 11 messages come in two pages, the newest first, unread
		ListView list = open();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("年终盛典预告", row(list, 0).getMessageTitle());
		// In getReader, "0" means unread and "1" means read.
		assertEquals("0", row(list, 0).getReader());

		// a tap marks the message read and opens its detail
		list.performItemClick(null, 0, 0);
		assertEquals("1", row(list, 0).getReader());
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail activity is built from the started intent, so its text shows what the intent
		// carried.
		MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		assertEquals("年终盛典将于12月31日晚开幕，敬请期待。",
				((TextView) shown.findViewById(R.id.msg_detail)).getText().toString());

		// edit mode: check the second message and delete it
		View root = list.getRootView();
		root.findViewById(R.id.btn_edit).performClick();
		// In edit mode an item click checks the item instead of opening it.
		list.performItemClick(null, 1, 1);
		root.findViewById(R.id.delete).performClick();
		// Deleting the checked second message leaves 10, and the message after it moves up to
		// position 1.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("喇叭功能上线", row(list, 1).getMessageTitle());

		// opened again: the server lists the message again, but the read mark and the deletion stay
		ListView again = open();
		assertEquals(10, again.getAdapter().getCount());
		assertEquals("1", row(again, 0).getReader());
		assertEquals("喇叭功能上线", row(again, 1).getMessageTitle());
	}
}
