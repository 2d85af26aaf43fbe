/*
 * Auto-advancing image carousel built in code: a ViewPager fills the frame, and a RadioGroup of
 * dots sits at the bottom centre. setSlideShowItems copies the items into mItems, which the inner
 * adapter reads, then rebuilds the dots and restarts the timer. The mSlide runnable moves one page
 * forward and reposts itself every SLIDE_INTERVAL while there is more than one item. Each page
 * change checks the matching dot, and onMeasure derives the height from the width and mRatio.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.PhoneUtils;

import java.util.ArrayList;

/**
 * 轮播图: pictures shown one at a time, the next one every few seconds, with a dot per picture.
 * Its height follows its width by setRatio (width / height); with no items it takes no room.
 */
public class SlideShow extends FrameLayout {
	/**
	 * Delay in milliseconds between automatic page turns.
	 */
	private static final long SLIDE_INTERVAL = 4000;

	public interface OnPageItemClickListener {
		void onPageItemClick(int position, SlideShowItem item);
	}

	public static class SlideShowItem {
		private final String imageUrl;
		/**
		 * The caller's payload, returned by getData. The click listener receives the whole item.
		 */
		private final Object data;

		public SlideShowItem(String imageUrl, Object data) {
			this.imageUrl = imageUrl;
			this.data = data;
		}

		public Object getData() {
			return data;
		}
	}

	private final ViewPager mPager;
	private final RadioGroup mIndicator;
	private final ArrayList<SlideShowItem> mItems = new ArrayList<SlideShowItem>();
	private OnPageItemClickListener mListener;
	/**
	 * Width divided by height. A value of 0 or less collapses the view to zero height.
	 */
	private float mRatio;

	private final Runnable mSlide = new Runnable() {
		@Override
		public void run() {
			// With zero or one item the runnable does not reschedule itself, so the loop stops
			// until something posts it again.
			if (mItems.size() > 1) {
				// Wraps to the first page after the last. With 3 items, page 2 goes to (2 + 1) % 3
				// = 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mItems.size(), true);
				postDelayed(this, SLIDE_INTERVAL);
			}
		}
	};

	public SlideShow(Context context) {
		super(context);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new RadioGroup(context);
		mIndicator.setOrientation(RadioGroup.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = PhoneUtils.dip2px(context, 6);
		addView(mIndicator, lp);
		mPager.setAdapter(new SlideAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dots exist only for two or more items, so with a single item there is no child
				// to check.
				if (position < mIndicator.getChildCount()) {
					mIndicator.check(mIndicator.getChildAt(position).getId());
				}
			}
		});
	}

	public void setRatio(float ratio) {
		mRatio = ratio;
		requestLayout();
	}

	public void setOnPageItemClickListener(OnPageItemClickListener listener) {
		mListener = listener;
	}

	/** Shows these items from the first; an empty list clears the slide show. */
	public void setSlideShowItems(ArrayList<SlideShowItem> items) {
		// Removes any pending tick first, so the restart below leaves exactly one scheduled
		// runnable.
		removeCallbacks(mSlide);
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
		// every page view rather than keep stale ones.
		mPager.getAdapter().notifyDataSetChanged();
		mPager.setCurrentItem(0, false);
		mIndicator.removeAllViews();
		int size = PhoneUtils.dip2px(getContext(), 8);
		for (int i = 0; mItems.size() > 1 && i < mItems.size(); i++) {
			RadioButton dot = new RadioButton(getContext());
			// Dot i gets id i + 1, so check(1) below selects the first dot. onPageSelected finds
			// dots by child index, not by id.
			dot.setId(i + 1);
			dot.setButtonDrawable(R.drawable.mshow_slide_show_indicator_radio_selector);
			// Dots only show the position and do not respond to taps.
			dot.setClickable(false);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = size / 2;
			mIndicator.addView(dot, lp);
		}
		if (mIndicator.getChildCount() > 0) {
			mIndicator.check(1);
		}
		// Posted even for 0 or 1 items; the runnable then does nothing and does not repost.
		postDelayed(mSlide, SLIDE_INTERVAL);
		requestLayout();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mSlide);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clears any pending tick before reposting, so reattaching never runs two timers.
		removeCallbacks(mSlide);
		postDelayed(mSlide, SLIDE_INTERVAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rounds to the nearest pixel: a 720-pixel width with ratio 2.0 gives 360. No items, or no
		// ratio set, gives a height of 0.
		int height = mItems.isEmpty() || mRatio <= 0 ? 0 : (int) (width / mRatio + 0.5f);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	private class SlideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final SlideShowItem item = mItems.get(position);
			SimpleDraweeView image = new SimpleDraweeView(getContext());
			image.getHierarchy().setPlaceholderImage(R.drawable.mshow_def_gray_normal);
			image.setImageURI(Uri.parse(item.imageUrl));
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onPageItemClick(position, item);
					}
				}
			});
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
