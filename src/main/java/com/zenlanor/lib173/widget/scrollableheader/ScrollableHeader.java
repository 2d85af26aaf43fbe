/*
 * Shows a horizontally scrolling strip of header tabs, with an optional leading "all" item, a
 * "more" area and an add button that opens a configuration activity. setHeaderData splits the
 * given headers into selected and unselected lists using comma-separated ids saved in shared
 * preferences under the header key, saves the result back, and rebuilds the item views.
 * updateSelectionView restyles the previously and newly selected items and scrolls the new one
 * into view. While the all item is visible, selected-list index 0 is drawn by allView and index i
 * by container child i-1. setHeaderKey and setHeaderAllVisible should be called before
 * setHeaderData, because loading, saving and building all read their values.
 */
package com.zenlanor.lib173.widget.scrollableheader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.SharedPreferenceManager;
import com.zenlanor.meinvshow.view.ScrollableItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrollableHeader extends RelativeLayout {
	/**
	 * Caps how many headers the default selection takes while editable; setEditable swaps in
	 * Integer.MAX_VALUE when not editable.
	 */
	private static final int DEFAULT_MAX_HEADER_COUNT = 20;

	/**
	 * A move counts as vertical only when it travels more than this in y and less than
	 * HORIZONTAL_DISTANCE in x from the down point, both in the pixel units of MotionEvent
	 * coordinates.
	 */
	private static final int VERTICAL_DISTANCE = 50;
	private static final int HORIZONTAL_DISTANCE = 30;

	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent and compared against every later ACTION_MOVE.
	 */
	private float DOWN_X = 0;
	private float DOWN_Y = 0;

	private HorizontalScrollView mHeaderScroller;
	private LinearLayout mHeaders;
	private ScrollableItemView allView;
	private HeaderObject allHeaderObject;
	/**
	 * When true, the first selected header is shown in allView rather than in mHeaders, which
	 * shifts every child index down by one relative to mSelectedHeaders.
	 */
	private boolean isAllVisiable = false;

	private ImageView mBtnAdd;
	private ImageView mHeaderDiv;

	private HeaderListener mHeaderListener;
	private String mSelectedId;
	private String mSelectedTitle;

	/**
	 * Index into mSelectedHeaders, not into mHeaders; it stays 0 until updateSelectionView sets
	 * it.
	 */
	private int mSelectedPosition;

	private List<? extends HeaderObject> mAllHeaders;
	private List<? extends HeaderObject> mSelectedHeaders;
	private List<? extends HeaderObject> mUnSelectedHeaders;
	private String mHeaderKey;
	private int mMaxHeaderCount = DEFAULT_MAX_HEADER_COUNT;
	private LinearLayout mHeaderMoreDiv;
	private ImageView mIVMore;
	private boolean isScreeningOpen = false;

	private TextView mBtnMore;
	/**
	 * Used only as a visibility threshold in setHeaderData: more than 1 selected header is needed
	 * with the all item shown, more than 0 without.
	 */
	private int isHeaderView = 1;
	/**
	 * These paddings and text sizes can be replaced through defaultAttrs in setHeaderData, in the
	 * order left, top, right, bottom, selected size, unselected size.
	 */
	private int defaultPaddingTop = 0;
	private int defaultPaddingLeft = 25;
	private int defaultPaddingRight = 25;
	private int defaultPaddingBottom = 0;
	private int defaultSelectTextSize = 20;
	private int defaultUnSelectTextSize = 14;

	public ScrollableHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		// Stays hidden until setHeaderData finds enough selected headers to show.
		this.setVisibility(View.GONE);
	}

	private void initLayout(LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.scrollable_header, this);
		mHeaderScroller = (HorizontalScrollView) rootView
				.findViewById(R.id.header_scroller);
		mHeaders = (LinearLayout) rootView.findViewById(R.id.header_container);
		allView = (ScrollableItemView) rootView.findViewById(R.id.header_all);
		mHeaderMoreDiv = (LinearLayout) rootView
				.findViewById(R.id.header_more_div);
		// allView starts styled as the selected item: accent colour, selected text size and
		// underline.
		allView.getTextView().setTextColor(
				this.getResources().getColor(R.color.color_DC4490));
		allView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				defaultSelectTextSize);
		allView.getTextView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHeaderListener != null) {
					mHeaderListener.onHeaderAllClick();
					// The all item is restyled only when a listener is set, so without one a click
					// changes nothing.
					updateSelectedAll();
				}
			}
		});
		allView.setLineColor(this.getResources().getColor(R.color.color_DC4490));
		mHeaderMoreDiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHeaderListener != null) {
					mHeaderListener.onHeaderMoreClick();
					updateSelected();
				}
			}
		});
		mBtnAdd = (ImageView) rootView.findViewById(R.id.header_add);
		mBtnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfig();
			}
		});
		mHeaderDiv = (ImageView) rootView.findViewById(R.id.header_div);
		mBtnMore = (TextView) rootView.findViewById(R.id.more);
		mIVMore = (ImageView) rootView.findViewById(R.id.iv_more);
	}

	/**
	 * Marks the "more" area as active: the currently selected item and allView get unselected
	 * colour, size and no underline, and the "more" text turns orange.
	 */
	private void updateSelected() {
		int lastPosition = getSelectedPosition();
		ScrollableItemView oldSelected = (ScrollableItemView) (isAllVisiable
				? (lastPosition == 0 ? allView : getItemView(lastPosition - 1))
				: getItemView(lastPosition));
		oldSelected.getTextView().setTextColor(0xFF48423C);
		mBtnMore.setTextColor(0xFFEF9D00);
		allView.getTextView().setTextColor(0xFF48423C);
		allView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				defaultUnSelectTextSize);
		allView.setLineColor(0);
		// The icon follows isScreeningOpen as last set by updateMoreView.
		if (isScreeningOpen) {
			mIVMore.setBackgroundResource(R.drawable.icon_more_undrop);
		} else {
			mIVMore.setBackgroundResource(R.drawable.icon_more_drop);
		}
		oldSelected.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				defaultUnSelectTextSize);

		oldSelected.setLineColor(0);

	}

	/**
	 * Restyles allView as selected and the item at the stored position as unselected, using the
	 * position with the all-item offset.
	 */
	private void updateSelectedAll() {
		int lastPosition = getSelectedPosition();
		ScrollableItemView oldSelected = (ScrollableItemView) (isAllVisiable
				? (lastPosition == 0 ? allView : getItemView(lastPosition - 1))
				: getItemView(lastPosition));
		oldSelected.getTextView().setTextColor(0xFF48423C);
		oldSelected.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				defaultUnSelectTextSize);
		oldSelected.setLineColor(0);
		allView.getTextView().setTextColor(
				this.getResources().getColor(R.color.color_DC4490));
		allView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				defaultSelectTextSize);
		allView.setLineColor(this.getResources().getColor(R.color.color_DC4490));

	}

	/**
	 * Opens HeaderConfigActivity with the current selected and unselected lists and the preference
	 * key; each extra is added only when its value is non-null. The lists built by setHeaderData
	 * are ArrayLists, which are Serializable.
	 */
	private void showConfig() {
		Intent intent = new Intent();
		intent.setClass(getContext(), HeaderConfigActivity.class);
		if (mSelectedHeaders != null) {
			intent.putExtra("extra_header_selected",
					(Serializable) mSelectedHeaders);
		}
		if (mUnSelectedHeaders != null) {
			intent.putExtra("extra_header_unselected",
					(Serializable) mUnSelectedHeaders);
		}
		if (mHeaderKey != null) {
			intent.putExtra("extra_header_prefkey",
					mHeaderKey);
		}
		getContext().startActivity(intent);

		addConfigEvent();
	}

	private void addConfigEvent() {

	}
	
	// A mostly vertical move lets the parent intercept; otherwise the parent is kept from intercepting
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:

			float mx = ev.getX();
			float my = ev.getY();

			// Example: down at (100,100), move to (105,170): dy 70 > 50 and dx 5 < 30, so this
			// view takes the gesture from its children and lets the parent intercept again. A move
			// to (140,170) has dx 40 and breaks out instead.
			if (Math.abs(DOWN_Y - my) <= VERTICAL_DISTANCE
					|| Math.abs(DOWN_X - mx) >= HORIZONTAL_DISTANCE) {
				break;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			return true;

		case MotionEvent.ACTION_DOWN:
			DOWN_X = ev.getX();
			DOWN_Y = ev.getY();
		}
		// Reached on ACTION_DOWN, on moves that fail the vertical test, and on every other action,
		// keeping the parent from stealing the touch.
		getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

	// set the HEADERMORE visiable or gone
	public void setHeaderMore(boolean visiable) {
		if (visiable) {
			mHeaderMoreDiv.setVisibility(View.VISIBLE);
		} else {
			mHeaderMoreDiv.setVisibility(View.GONE);
		}
	}

	// set the HEADERALL visiable or gone
	public void setHeaderAllVisible(boolean visiable) {
		if (visiable) {
			allView.setVisibility(View.VISIBLE);
		} else {
			allView.setVisibility(View.GONE);
		}
		// Setting this after setHeaderData leaves views built for the old mapping until the data
		// is set again.
		isAllVisiable = visiable;
	}

	public void setHeaderKey(String headerKey) {
		mHeaderKey = headerKey;
		// A null or empty key disables editing and lifts the header cap.
		if (!TextUtils.isEmpty(headerKey)) {
			setEditable(true);
		} else {
			setEditable(false);
		}
	}

	public void setHeaderKey(String headerKey, boolean supportEdit) {
		mHeaderKey = headerKey;
		setEditable(supportEdit);
	}

	public void setEditable(boolean editable) {
		// Editable mode shows the divider and add button and caps the default selection at
		// DEFAULT_MAX_HEADER_COUNT.
		if (editable) {
			mHeaderDiv.setVisibility(View.VISIBLE);
			mBtnAdd.setVisibility(View.VISIBLE);
			mMaxHeaderCount = DEFAULT_MAX_HEADER_COUNT;
		} else {
			mHeaderDiv.setVisibility(View.GONE);
			mBtnAdd.setVisibility(View.GONE);
			mMaxHeaderCount = Integer.MAX_VALUE;
		}
	}

	public List<? extends HeaderObject> getAllHeaderData() {
		return mAllHeaders;
	}

	public List<? extends HeaderObject> getHeaderData(boolean isSelectedList) {
		return isSelectedList ? mSelectedHeaders : mUnSelectedHeaders;
	}

	public String getSelectedId() {
		return mSelectedId;
	}

	public String getSelectedTitle() {
		return mSelectedTitle;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	public HeaderObject getSelectedHeader() {
		return mSelectedHeaders.get(mSelectedPosition);
	}

	public void setHeaderListener(HeaderListener l) {
		mHeaderListener = l;
	}

	/**
	 * Builds the selected and unselected lists, shows or hides the strip, persists the selection
	 * and rebuilds the views. Example: saved "b,a," with headers [a,b,c]; split drops the trailing
	 * empty entry, giving selected [b,a] and unselected [c]. With nothing saved and 25 headers
	 * under a cap of 20, the first 20 are selected and the last 5 unselected.
	 */
	public void setHeaderData(List<? extends HeaderObject> headers,
			int... defaultAttrs) {
		mAllHeaders = headers;
		SharedPreferences prefs = SharedPreferenceManager.getSharedPreferences(
				getContext(), "sp_name_header_config");
		List<HeaderObject> selecteds = new ArrayList<HeaderObject>();
		List<HeaderObject> unSelecteds = new ArrayList<HeaderObject>();
		// Reads the id string written by saveHeaders under mHeaderKey + "Id".
		String headerIdString = prefs.getString(mHeaderKey + "Id", "");
		String[] headerIds = null;
		if (!TextUtils.isEmpty(headerIdString)) {
			headerIds = headerIdString.split(",");
		}

		// No saved order: take the first headers up to mMaxHeaderCount as selected and the rest as
		// unselected.
		if (headerIds == null || headerIds.length < 1) {
			L.d("Load headers, no selected header saved, key: " + mHeaderKey);
			if (headers != null && headers.size() > 0) {
				int length = 0;
				length = headers.size() > mMaxHeaderCount ? mMaxHeaderCount
						: headers.size();
				for (int i = 0; i < length; i++) {
					HeaderObject ho = headers.get(i);
					selecteds.add(ho);
				}
				// Add unselected list
				for (int i = length; i < headers.size(); i++) {
					HeaderObject ho = headers.get(i);
					unSelecteds.add(ho);
				}
			}
		} else {
			// Keyed by id so that the second loop can rebuild the selection in the saved order
			// rather than in the order of headers.
			Map<String, HeaderObject> tmpSelecteds = new HashMap<String, HeaderObject>();
			if (headers != null && headers.size() > 0) {
				for (HeaderObject ho : headers) {
					boolean isSelected = false;
					// A header whose id is not among the saved ids goes to the unselected list.
					for (int i = 0; i < headerIds.length; i++) {
						String tempHeaderId = headerIds[i];
						if (tempHeaderId.equals(ho.getHeaderId())) {
							tmpSelecteds.put(tempHeaderId, ho);
							isSelected = true;
							break;
						}
					}
					if (!isSelected) {
						unSelecteds.add(ho);
					}
				}

				// Saved order decides the order of selecteds; saved ids with no matching header
				// are dropped.
				for (int i = 0; i < headerIds.length; i++) {
					String tempHeaderId = headerIds[i];
					HeaderObject ho = tmpSelecteds.get(tempHeaderId);
					if (ho != null) {
						selecteds.add(ho);
					}
				}

				// None of the saved ids matched a current header, so the default first-N selection
				// is used.
				if (selecteds.size() < 1 && headers != null
						&& headers.size() > 0) {
					int length = 0;
					length = headers.size() > mMaxHeaderCount ? mMaxHeaderCount
							: headers.size();
					for (int i = 0; i < length; i++) {
						HeaderObject ho = headers.get(i);
						selecteds.add(ho);
					}
					// Add unselected list
					for (int i = length; i < headers.size(); i++) {
						HeaderObject ho = headers.get(i);
						unSelecteds.add(ho);
					}
				}
			}
		}

		// One header is needed in the container besides the one drawn by allView, which is why the
		// threshold depends on isAllVisiable.
		if (selecteds != null
				&& selecteds.size() > (isAllVisiable ? isHeaderView
						: (isHeaderView - 1))) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		// Saving on the default path too means the next load takes the saved-order branch.
		saveHeaders(mHeaderKey, selecteds);
		setHeaderData(selecteds, unSelecteds, defaultAttrs);
	}

	private void saveHeaders(String headerKey,
			List<? extends HeaderObject> headers) {
		// Nothing is written for an empty key or an empty list, so the previous saved values
		// remain.
		if (TextUtils.isEmpty(headerKey) || headers == null
				|| headers.size() < 1) {
			return;
		}

		SharedPreferences prefs = SharedPreferenceManager.getSharedPreferences(
				getContext(), "sp_name_header_config");
		StringBuilder headerTitles = new StringBuilder();
		StringBuilder headerIds = new StringBuilder();
		// Ids and titles are written with a trailing comma, e.g. "a,b,"; headers with id "-1" are
		// never persisted.
		for (HeaderObject ho : headers) {
			// Skip the header with id "-1"
			if (!"-1".equals(ho.getHeaderId())) {
				headerTitles.append(ho.getHeaderTitle()).append(",");
				headerIds.append(ho.getHeaderId()).append(",");
			}
		}
		// commit writes synchronously, so the values are stored before setHeaderData goes on.
		prefs.edit()
				.putString(headerKey + "Title", headerTitles.toString())
				.putString(headerKey + "Id", headerIds.toString()).commit();
	}

	private void setHeaderData(List<? extends HeaderObject> selected,
			List<? extends HeaderObject> unSelected, int... defaultAttrs) {
		mSelectedHeaders = selected;
		mUnSelectedHeaders = unSelected;

		// Any non-empty defaultAttrs must hold all six values, since indices 0 to 5 are read
		// unconditionally.
		if (defaultAttrs != null && defaultAttrs.length > 0) {
			defaultPaddingLeft = defaultAttrs[0];
			defaultPaddingTop = defaultAttrs[1];
			defaultPaddingRight = defaultAttrs[2];
			defaultPaddingBottom = defaultAttrs[3];
			defaultSelectTextSize = defaultAttrs[4];
			defaultUnSelectTextSize = defaultAttrs[5];
		}

		initView(selected);
	}

	/**
	 * Rebuilds the container from scratch, so any earlier selection styling on child views is
	 * lost.
	 */
	private void initView(List<? extends HeaderObject> headers) {
		allView.getTextView().setPadding(defaultPaddingLeft,
				defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
		mHeaders.removeAllViews();
		// Works on a copy so that removing the first header for allView leaves mSelectedHeaders,
		// and the index mapping, intact.
		List<HeaderObject> newHeaders = new ArrayList<HeaderObject>(headers);
		if (newHeaders != null && newHeaders.size() >= 1 && isAllVisiable) {
			allView.getTextView().setText(newHeaders.get(0).getHeaderTitle());
			newHeaders.remove(0);
		}

		if (newHeaders != null && newHeaders.size() >= 1) {
			for (HeaderObject ho : newHeaders) {
				mHeaders.addView(createItemView(ho, false));
			}
		}
	}

	public void setSelection(String headerId) {
		setSelection(headerId, false);
	}

	/**
	 * updateSelectionView stores headerId as mSelectedId, so the two differ only when headerId was
	 * not found and the first header was substituted. Without refresh the listener therefore hears
	 * only about that fallback.
	 */
	public void setSelection(String headerId, boolean refresh) {
		updateSelectionView(headerId, true);
		if (mHeaderListener != null
				&& !TextUtils.isEmpty(mSelectedId)
				&& (refresh || !mSelectedId.equals(headerId))) {
			mHeaderListener.onHeaderClick(mSelectedId);
		}
	}

	/**
	 * The parameter named position holds a header id. mSelectedId is overwritten before the
	 * empty-list check, so it keeps the requested id even when nothing can be styled.
	 */
	public void updateSelectionView(String position, boolean scroll) {
		String lastSelectedId = mSelectedId;
		mSelectedId = position;

		int lastPosition = -1;
		int positionInArray = -1;

		if (mSelectedHeaders == null || mSelectedHeaders.size() < 1) {
			return;
		}

		// A single pass finds both the previous and the new index; with duplicate ids the last
		// match wins.
		for (int i = 0; i < mSelectedHeaders.size(); i++) {
			HeaderObject ho = mSelectedHeaders.get(i);
			if (ho.getHeaderId().equals(lastSelectedId)) {
				lastPosition = i;
			}

			if (ho.getHeaderId().equals(position)) {
				mSelectedTitle = ho.getHeaderTitle();
				positionInArray = i;
			}
		}
		// An unknown id falls back to the first selected header, updating mSelectedId and
		// mSelectedTitle to match.
		if (positionInArray == -1) {
			positionInArray = 0;
			HeaderObject selectHeader = mSelectedHeaders.get(0);
			mSelectedId = selectHeader.getHeaderId();
			mSelectedTitle = selectHeader.getHeaderTitle();
		}

		// When there was no previous selection, old and new are the same item, which ends up
		// styled as selected.
		if (lastPosition == -1) {
			lastPosition = positionInArray;
		}
		mSelectedPosition = positionInArray;
		final HeaderObject oldSelectHeader = mSelectedHeaders.get(lastPosition);
		final HeaderObject newSelectHeader = mSelectedHeaders
				.get(positionInArray);

		ScrollableItemView lastSelected;
		if (isAllVisiable) {
			if (lastPosition == 0) {
				lastSelected = allView;
			} else {
				lastSelected = (ScrollableItemView) getItemView(lastPosition - 1);
			}
		} else {
			lastSelected = (ScrollableItemView) getItemView(lastPosition);
		}

		final ScrollableItemView mySelected;
		if (isAllVisiable) {
			if (positionInArray == 0)
				mySelected = allView;
			else
				mySelected = (ScrollableItemView) getItemView(positionInArray - 1);
		} else {
			mySelected = (ScrollableItemView) getItemView(positionInArray);
		}

		// Marked headers get their highlight background back when they lose the selection.
		if (oldSelectHeader.isMark()) {
			lastSelected.setBackgroundResource(R.drawable.bg_channel_header);
		} else {
			lastSelected.setBackgroundResource(android.R.color.transparent);
		}
		mySelected.setBackgroundResource(android.R.color.transparent);
		lastSelected.getTextView().setTextColor(0xFF48423C);
		// getColor supplies a hex string without '#', e.g. "FF0000" becomes "#FF0000"; null uses
		// the accent colour resource.
		mySelected
				.getTextView()
				.setTextColor(
						newSelectHeader == null
								|| newSelectHeader.getColor() == null ? this
								.getResources().getColor(R.color.color_DC4490)
								: Color.parseColor("#"
										+ newSelectHeader.getColor()));
		lastSelected.setLineColor(0);
		mySelected.setLineColor(newSelectHeader == null
				|| newSelectHeader.getColor() == null ? this.getResources()
				.getColor(R.color.color_DC4490) : Color.parseColor("#"
				+ newSelectHeader.getColor()));

		lastSelected.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				defaultUnSelectTextSize);
		mySelected.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				defaultSelectTextSize);
		// No scrolling is done when the target is allView.
		if (scroll && (isAllVisiable ? mySelected != allView : true)) {
			// Posted so it runs after layout; an item not yet laid out has a zero-width hit rect
			// and is skipped by the width check.
			mHeaderScroller.post(new Runnable() {
				@Override
				public void run() {

					Rect bounds = new Rect(mHeaderScroller.getScrollX(),
							mHeaderScroller.getScrollY(), mHeaderScroller
									.getScrollX()
									+ mHeaderScroller.getWidth(),
							mHeaderScroller.getScrollY()
									+ mHeaderScroller.getHeight());
					Rect selectBounds = new Rect();
					mySelected.getHitRect(selectBounds);
					L.i("Scroll bounds: " + bounds + ", selected bounds: "
							+ selectBounds);
					// Aligns the item's right edge with the viewport's right edge: with a width of
					// 300 and an item right of 450, the scroller moves to x 150.
					if (selectBounds.width() > 0 && !bounds.contains(selectBounds)) {
						int distance = mySelected.getRight()
								- mHeaderScroller.getWidth();
						L.i("Scroll the header: " + distance);
						mHeaderScroller.scrollTo(distance, 0);
					}
				}
			});
		}
	}

	/**
	 * initView always passes isSelected false, so new items start unselected; the true branch uses
	 * the header colour or orange.
	 */
	private View createItemView(final HeaderObject header, boolean isSelected) {
		ScrollableItemView scrollableItemView = new ScrollableItemView(
				getContext());
		final TextView tv = scrollableItemView.getTextView();
		tv.setText(header.getHeaderTitle());
		tv.setPadding(defaultPaddingLeft, defaultPaddingTop,
				defaultPaddingRight, defaultPaddingBottom);
		if (header.isMark() && !isSelected) {
			tv.setBackgroundResource(R.drawable.bg_channel_header);
		} else {
			tv.setBackgroundResource(android.R.color.transparent);
		}
		if (!isSelected) {
			tv.setTextColor(0xFF48423C);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultUnSelectTextSize);
		} else {
			tv.setTextColor(header.getColor() == null ? 0xFFEF9D00 : Color
					.parseColor("#" + header.getColor()));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultSelectTextSize);
		}
		// A click clears the "more" and all styling, selects this header without auto-scrolling,
		// and notifies the listener only when the header id is non-empty.
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnMore.setTextColor(0xFF48423C);
				allView.getTextView().setTextColor(0xFF48423C);
				allView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						defaultUnSelectTextSize);
				allView.setLineColor(0);
				updateSelectionView(header.getHeaderId(), false);
				if (mHeaderListener != null
						&& !TextUtils.isEmpty(header.getHeaderId())) {
					mHeaderListener.onHeaderClick(mSelectedId);
				}
			}
		});

		return scrollableItemView;
	}

	private View getItemView(int position) {
		// Returns null when position is at or past the child count.
		if (mHeaders != null && mHeaders.getChildCount() > position) {
			return mHeaders.getChildAt(position);
		}
		return null;
	}

	/**
	 * The open state is always stored for later use by updateSelected, but the icon changes only
	 * when isIn is true.
	 */
	public void updateMoreView(boolean isIn, boolean isOpen) {
		isScreeningOpen = isOpen;
		if (isIn) {
			if (isOpen) {
				mIVMore.setBackgroundResource(R.drawable.icon_more_undrop);
			} else {
				mIVMore.setBackgroundResource(R.drawable.icon_more_drop);
			}
		}
	}

	/**
	 * Implements every listener callback as a no-op, so callers override only what they need.
	 */
	public static class CommonHeaderListener implements HeaderListener {
		private static final long serialVersionUID = -2839083266226130088L;

		@Override
		public void onHeaderClick(String headerId) {}

		@Override
		public void onHeaderConfigShow() {}

		@Override
		public void onHeaderChangFinished(List<HeaderObject> selected,
				List<HeaderObject> unSelected) {}

		@Override
		public void onLoadMore() {}

		@Override
		public void onHeaderMoreClick() {
			
		}

		@Override
		public void onHeaderAllClick() {
			
		}
	}

	/**
	 * Extends Serializable, so implementations must be serializable.
	 */
	public interface HeaderListener extends Serializable {
		void onHeaderClick(String headerId);

		void onHeaderConfigShow();

		void onHeaderChangFinished(List<HeaderObject> selected,
				List<HeaderObject> unSelected);

		void onLoadMore();

		void onHeaderMoreClick();

		void onHeaderAllClick();
	}

	/**
	 * Plain id/title header: getColor returns null, so the default accent colour is used, and
	 * isMark is always false. Equality is by header id alone.
	 */
	public static class CommonHeaderObject implements HeaderObject {
		private static final long serialVersionUID = 5470077884889805278L;
		private String headerId;
		private String headerTitle;

		public CommonHeaderObject() {
		}

		public CommonHeaderObject(String id, String title) {
			headerId = id;
			headerTitle = title;
		}

		@Override
		public String getHeaderId() {
			return headerId;
		}

		public void setHeaderId(String id) {
			headerId = id;
		}

		@Override
		public String getHeaderTitle() {
			return headerTitle;
		}

		public void setHeaderTitle(String name) {
			headerTitle = name;
		}

		@Override
		public String getColor() {
			return null;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof HeaderObject)) {
				return false;
			}
			String oid = ((HeaderObject) o).getHeaderId();
			return oid.equals(getHeaderId());
		}

		@Override
		public boolean isMark() {
			return false;
		}
	}

	public static abstract class SelectableHeader implements HeaderObject {
		public boolean isSelected;
	}
}
