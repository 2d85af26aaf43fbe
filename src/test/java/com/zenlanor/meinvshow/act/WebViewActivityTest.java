/*
 * Opens an activity page through PageCtrl, the way the home slides do. It then builds
 * WebViewActivity from the intent that call started and checks its title and the URL its web view
 * loaded.
 */
package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void anActivityPageOpensWithItsTitleAndTheSignInState() {
		// as a slide of the home opens it; nobody is signed in, so the page is told login=0
		Application app = RuntimeEnvironment.getApplication();
		String url = StubServer.url("/show/page/act_1.html?np=2&login=");
		PageCtrl.start2WebViewActivity(app, url, "CATE_APPOINT_ACTIVITY", "夏日歌会");
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The activity is built from the captured intent, so it receives exactly the extras
		// PageCtrl put there. setup runs it through create, start and resume.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		assertEquals("夏日歌会", ((TextView) page.findViewById(R.id.global_title_textview_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.global_title_view_web);
		// With nobody signed in, 0 fills the empty login parameter, so the loaded URL is the given
		// one plus "0".
		assertEquals(url + "0", shadowOf(web).getLastLoadedUrl());
	}
}
