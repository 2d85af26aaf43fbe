/*
 * Fires a custom event, a module enter, a gift and two page starts, then reads what the statistics
 * stub received. Delivery is asynchronous and arrives in posts, each holding an events array, so
 * find searches every post. The test waits until the three events it checks are present. It then
 * asserts on their fields and on the client block of the post.
 */
package com.zenlanor.meinvshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.zenlanor.stub.StatsCollector;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's events and page views reach the statistics collector with the device fields. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void setUp() {
		// The stub server is started before each test so the reporter has somewhere to post.
		StubServer.start();
	}

	@Test
	public void eventsAndPageViewsReachTheCollector() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the platform refuses the IMEI and the SIM serial (newer Android)
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

		ShowBIHelper.beginSetEvent("主播订阅").addParam("具体主播ID", "4242").end();
		ShowBIHelper.addShowMoudleEnterEvent(ctx, "1001", "小屋", "u7");
		ShowBIHelper.addShowMoudleGiftEvent(ctx, "u7", "5303", "蓝色妖姬", "3");
		EventReporter2.onPageStart(ctx, "观看历史", null);
		// Starting a second page ends the first, which produces the first page's event with a
		// duration.
		EventReporter2.onPageStart(ctx, "秀场我的", null);

		// Only the three events with distinct keys are waited for. The module enter event is sent
		// but not looked up.
		Wait.until("the define, gift and page events", () -> find("defineid", "主播订阅") != null
				&& find("giftid", "5303") != null && find("pageid", "观看历史") != null);

		JSONObject[] define = find("defineid", "主播订阅");
		// Parameters added with addParam arrive nested under params, keyed by their own names.
		assertEquals("4242", define[1].getJSONObject("params").getString("具体主播ID"));
		JSONObject gift = find("giftid", "5303")[1];
		assertEquals("show", gift.getString("moduleid"));
		// Module events carry their details in modulecnt: the action, the room id and name, and
		// the gift count.
		JSONObject cnt = gift.getJSONObject("modulecnt");
		assertEquals("gift", cnt.getString("action"));
		assertEquals("1001", cnt.getString("homeid"));
		assertEquals("小屋", cnt.getString("homename"));
		assertEquals("3", cnt.getString("giftnum"));
		// the page shown before is ended with its own name, not the next page's
		JSONObject page = find("pageid", "观看历史")[1];
		assertEquals("page", page.getString("currevent"));
		assertTrue(page.getString("pagedur").matches("\\d+"));

		// The client block belongs to the post, not the event, so it is read from the post that
		// carried the define event.
		JSONObject post = define[0];
		assertEquals("APP_KEY_PLACEHOLDER", post.getString("appkey"));
		JSONObject client = post.getJSONObject("client");
		assertEquals("meinvshow", client.getString("appid"));
		assertEquals("official", client.getString("channel"));
		assertEquals("1.1.6", client.getString("sdkver"));
		assertEquals("android", client.getString("platform"));
		assertEquals("", client.getString("imei"));
		assertEquals("", client.getString("sim"));
		// These keys must be present. Their values depend on the device and are not checked.
		for (String key : new String[] { "appver", "userid", "guid", "module", "sr", "density", "mac", "udid",
				"advertid", "vendorid", "ismobile", "isp", "ip", "nettype", "netstatus", "tel", "longitude",
				"latitude", "os", "iscrack", "ln", "timezone", "requesttime" }) {
			assertTrue("client." + key, client.has(key));
		}
		assertTrue(client.getString("guid").length() > 0);
	}

	/** The first event with this field value (in it or in its module content) and its post, or null. */
	private static JSONObject[] find(String field, String value) {
		// Posts are searched in the order the stub returns them, so the first matching event wins.
		for (JSONObject post : StatsCollector.posts()) {
			JSONArray events = post.optJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.optJSONObject(i);
				JSONObject cnt = event.optJSONObject("modulecnt");
				// A match on the event itself or in its modulecnt both count. Events without
				// modulecnt can only match at the top level.
				if (value.equals(event.optString(field, null)) || cnt != null && value.equals(cnt.optString(field, null))) {
					return new JSONObject[] { post, event };
				}
			}
		}
		return null;
	}
}
