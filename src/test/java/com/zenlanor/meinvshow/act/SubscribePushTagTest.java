/*
 * Subscribes an anchor as the live room does: a subscribe request, then, on success, the anchor's
 * push tag is set. It checks both the stored subscription and the tag the push stub holds for the
 * device. The subscribe helper is shared with the subscribed-list test.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlanor.meinvshow.PushInit;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.chat.ShowPublicTools;
import com.zenlanor.stub.Push;
import com.zenlanor.stub.Store;
import com.zenlanor.testutil.SignIn;
import com.zenlanor.testutil.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribePushTagTest {

	/** As the room subscribes: the request, then the push tag of the anchor on success. */
	static void subscribe(final String masterId) {
		// A one-slot array holds the callback's reply, since the anonymous listener can only write
		// through an effectively final variable. Success and failure both fill it, so the wait
		// ends on either reply.
		final String[] done = new String[1];
		ShowPublicTools.subscribeMaster(false, RuntimeEnvironment.getApplication(), masterId, new ShowPublicTools.SubscribeMasterListener() {
			public void onSubscribeMasterSuccess(String successMsg) {
				PushInit.setTag(1, masterId);
				done[0] = successMsg;
			}

			public void onSubscribeMasterFail(String failMsg) {
				done[0] = failMsg;
			}
		});
		Wait.until("the subscription", () -> done[0] != null);
		// A failure message would also end the wait, so the expected success text is checked here.
		assertEquals("关注成功", done[0]);
	}

	@Test
	public void aSubscribeSetsTheAnchorsPushTag() {
		SignIn me = MyPages.signIn();
		subscribe("10003");
		assertTrue(Store.get().user(me.uid).subscriptions.contains("10003"));
		// Type 1 with id 10003 gives the tag SHOW_1_10003. The device is also bound to the
		// signed-in user's uid.
		Wait.until("the anchor's push tag", () -> Push.tags(ShowMainApplication.IMEI).contains("SHOW_1_10003"));
		assertEquals(me.uid, Push.user(ShowMainApplication.IMEI));
	}
}
