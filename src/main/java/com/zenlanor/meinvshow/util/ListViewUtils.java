/*
 * Builds and measures every row at once, so the list no longer recycles its rows inside a
 * scrolling parent.
 */
package com.zenlanor.meinvshow.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lets a ListView inside a scrolling page show all its rows: sets its height to the sum of its
 * rows and dividers.
 */
public class ListViewUtils {

	/**
	 * This is an instance method, so callers need an instance. Call it after the adapter is set
	 * and again whenever the data changes.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			// A null convertView makes the adapter build a new row for each position.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers. Three rows of 50 px with a 2 px divider give 154. The max
		// keeps an empty list at 0.
		int height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		if (params == null) {
			// A list with no layout params yet gets MATCH_PARENT width with the computed height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
