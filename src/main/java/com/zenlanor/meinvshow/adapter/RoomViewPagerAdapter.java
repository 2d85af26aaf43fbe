/*
 * Pages the room's chat panels. Each RoomBaseView supplies its view when its page is added, and
 * the title is looked up at the same position. getItemView returns the panel object rather than
 * its view, so callers can act on the selected page.
 */
package com.zenlanor.meinvshow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.meinvshow.view.RoomBaseView;

import java.util.List;

/**
 * The room's chat area pages, one RoomBaseView each, with their tab titles.
 */
public class RoomViewPagerAdapter extends PagerAdapter {
	private List<RoomBaseView> mViews;
	private String[] mTitles;

	public RoomViewPagerAdapter(List<RoomBaseView> views, String[] titles) {
		mViews = views;
		// titles needs at least one entry per view, or getPageTitle throws
		// ArrayIndexOutOfBoundsException.
		mTitles = titles;
	}

	public RoomBaseView getItemView(int position) {
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getView is called each time the page is created, and the returned view then serves as
		// the page key.
		View view = mViews.get(position).getView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
