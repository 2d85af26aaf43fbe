package com.zenlanor.meinvshow.act;

import static org.junit.Assert.assertEquals;

import com.zenlanor.meinvshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowAboutUsActivityTest {

	@Test
	public void showsTheVersionThatRuns() {
		ShowAboutUsActivity act = MyPages.start(ShowAboutUsActivity.class);
		assertEquals("版本 1.0.0", MyPages.text(act, R.id.tv_version));
	}
}
