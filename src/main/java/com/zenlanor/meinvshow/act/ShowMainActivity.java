/*
 * Launcher screen. It adds the section pager fragment only on a fresh start, because after
 * recreation the fragment manager restores the fragment and a second add would stack a duplicate.
 * The corner menu gets a callback that snapshots home_layout into a bitmap whenever it needs a
 * background. The user's balances are synced once per creation.
 */
package com.zenlanor.meinvshow.act;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.zenlanor.lib173.fragment.headerpage.ShowHeaderPageFragment;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.view.CornerMenu;

/**
 * 秀场首页, the launcher: the tabs of the show sections with their room lists
 * (ShowHeaderPageFragment), and the corner menu over them, blurred from this screen when it opens.
 */
public class ShowMainActivity extends CornerMenuBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_main_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fContent, new ShowHeaderPageFragment()).commit();
		}
		showCornerMenu();
		setBGBitmap(new CornerMenu.BGBitmap() {
			@Override
			public Bitmap getBitmap() {
				View home = findViewById(R.id.home_layout);
				// Math.max(1, …) keeps createBitmap from throwing on a zero size before the layout
				// is measured; in that case the snapshot is a blank 1×1 bitmap.
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, home.getWidth()), Math.max(1, home.getHeight()),
						Bitmap.Config.ARGB_8888);
				// Draws the view tree as it is when the menu asks, not as it was at creation.
				home.draw(new Canvas(bitmap));
				return bitmap;
			}
		});
		// the coins and beans of the signed-in user, fresh for the screens that show them
		ShowUtil.syncShowUserInfo(this);
	}
}
