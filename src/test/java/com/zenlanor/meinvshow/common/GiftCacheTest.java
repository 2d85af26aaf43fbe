/*
 * Runs the room's gift sync once and checks its two caches. Animation files are downloaded into
 * the GIF cache, and icons are stored in FinalBitmap's disk cache. The sync works in the
 * background, so the test polls for one gift's files before checking a second gift whose animation
 * is not fetched.
 */
package com.zenlanor.meinvshow.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlanor.lib.afinal.bitmap.display.FinalBitmap;
import com.zenlanor.stub.StubServer;
import com.zenlanor.testutil.Screens;
import com.zenlanor.testutil.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The room's gift sync fills the caches the animations and the chat lines read. */
@RunWith(RobolectricTestRunner.class)
public class GiftCacheTest {

	@Test
	public void syncCachesTheAnimationsTheAppLacksAndTheIconsTheChatShows() {
		StubServer.start();
		final Context ctx = RuntimeEnvironment.getApplication();
		// Fresco must be initialised before a SimpleDraweeView can be constructed.
		Screens.initFresco(ctx);
		final String carGif = StubServer.url("/show/img/gift_104.gif");
		final String carIcon = StubServer.url("/show/img/gift_104.png");

		ShowUtil.syncShowGifts(ctx, new SimpleDraweeView(ctx));

		// Both caches are checked in one condition, since the animation and the icon may be stored
		// in either order.
		Wait.until("the car's animation and icon cached", () -> ShowUtil.getGifFile(ctx, carGif) != null
				&& FinalBitmap.getInstance(ctx).getBitmapFromDiskCache(carIcon) != null);
		// The rose's animation is bundled in the assets, so it is not downloaded.
		assertNull(ShowUtil.getGifFile(ctx, StubServer.url("/show/img/gift_4803.gif")));
		// The icon of this gift is still cached even though its animation is not downloaded.
		assertNotNull(FinalBitmap.getInstance(ctx).getBitmapFromDiskCache(StubServer.url("/show/img/gift_4803.png")));
	}
}
