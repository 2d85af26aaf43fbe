/*
 * Call setTabCreater before setViewPager, since setViewPager builds the tabs with it. setViewPager
 * also replaces the pager's own page listener, so an outside listener must be given through
 * setOnPageChangeListener, which is forwarded every event. InternalViewPagerListener feeds the
 * position and offset to TabStrip, which stores them and redraws the indicator. It also restyles
 * the tabs on each selection.
 */
package com.zenlanor.lib173.view.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tabs over a ViewPager, one per page, made by a TabCreater: tapping a tab shows its
 * page, and the selected tab is restyled and underlined with the select bitmap, which follows
 * the pager as it scrolls. Dividers between tabs are drawn in the divider colours, in turn.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabCreater {
		void setTabView(View view, int position, boolean isSelect);

		View getTabView(int position);
	}

	private final TabStrip mTabStrip;
	private TabCreater mTabCreater;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the strip to the view's width, so a few weighted tabs share the
		// whole width.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTabCreater(TabCreater tabCreater) {
		mTabCreater = tabCreater;
	}

	public void setDividerColors(int... colors) {
		mTabStrip.mDividerColors = colors;
		mTabStrip.invalidate();
	}

	public void setSelectBitmap(int resId) {
		mTabStrip.mIndicator = getResources().getDrawable(resId);
		mTabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/** Makes a tab for each page of the pager's adapter and follows the pager from now on. */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		// Replaces any listener already on the pager; outside listeners get events through
		// mViewPagerPageChangeListener.
		viewPager.setOnPageChangeListener(new InternalViewPagerListener());
		// The pager must have its adapter set, and the tab count is fixed at this call.
		for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = mTabCreater.getTabView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			mTabCreater.setTabView(tab, i, i == viewPager.getCurrentItem());
		}
		// Places the indicator under the current tab before any scroll happens.
		mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
	}

	public View getTabLayoutByIndex(int index) {
		return mTabStrip.getChildAt(index);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.onPageScrolled(position, positionOffset);
			View tab = mTabStrip.getChildAt(position);
			if (tab != null) {
				// Keeps the moving tab about a third in from the left. Example: tab left 300,
				// width 200, offset 0.5, view width 900 gives 300 + 100 - 300 = 100.
				smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Every tab is restyled, so the previously selected one is reset too.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabCreater.setTabView(mTabStrip.getChildAt(i), i, i == position);
			}
			mTabStrip.onPageScrolled(position, 0f);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** The tabs in a row; draws the dividers and the select bitmap under the selected tab. */
	private static class TabStrip extends LinearLayout {
		private final Paint mDividerPaint = new Paint();
		/**
		 * An empty array means no dividers are drawn.
		 */
		private int[] mDividerColors = new int[0];
		private Drawable mIndicator;
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			// The divider stroke is 1 dp wide.
			mDividerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		}

		void onPageScrolled(int position, float offset) {
			mSelectedPosition = position;
			mSelectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int count = getChildCount();
			// No divider follows the last tab. Colours repeat, e.g. 3 colours over 5 tabs give
			// dividers coloured 0, 1, 2, 0.
			for (int i = 0; i < count - 1 && mDividerColors.length > 0; i++) {
				View child = getChildAt(i);
				mDividerPaint.setColor(mDividerColors[i % mDividerColors.length]);
				// Each divider spans the middle half of the height, at the right edge of its tab.
				canvas.drawLine(child.getRight(), height / 4, child.getRight(), height * 3 / 4, mDividerPaint);
			}
			View selected = getChildAt(mSelectedPosition);
			if (selected == null || mIndicator == null) {
				return;
			}
			int left = selected.getLeft();
			int right = selected.getRight();
			View next = getChildAt(mSelectedPosition + 1);
			if (mSelectionOffset > 0f && next != null) {
				// Blends toward the next tab by the scroll offset. Example: offset 0.25, left 0,
				// next left 200 gives 50.
				left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
			}
			// The indicator is at least 3 dp tall even when the drawable is thinner.
			int indicatorHeight = Math.max(mIndicator.getIntrinsicHeight(), (int) (3 * getResources().getDisplayMetrics().density));
			mIndicator.setBounds(left, height - indicatorHeight, right, height);
			mIndicator.draw(canvas);
		}
	}
}
