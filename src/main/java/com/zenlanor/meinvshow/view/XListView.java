/*
 * ListView with a pull-to-refresh header and a tap-to-load footer. onTouchEvent grows the header
 * content as the finger drags down at the top of the list. On release it starts a refresh if the
 * header passed its full height, and collapses the header otherwise. startRefresh and
 * startLoadMore set busy flags and call the listener. The owner must call stopRefresh afterwards,
 * which also ends a pending load.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.meinvshow.R;

/**
 * A list that refreshes when pulled down past its header and loads more when its footer is tapped.
 * The header row is always the list's first header.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh(XListView xListView);

		void onLoadMore(XListView xListView);
	}

	/**
	 * Drag damping: the header grows by the finger's movement divided by 1.8, so a 90-pixel drag
	 * adds 50 pixels.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private View mHeaderProgress;
	/**
	 * Full header height, 60 dp in pixels; dragging past it arms a refresh. At density 2 that is
	 * 120 pixels.
	 */
	private int mHeaderHeight;
	private View mFooterView;
	private TextView mFooterHint;
	private View mFooterProgress;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Records whether the footer is currently in the list, so it is added or removed only once.
	 */
	private boolean mFooterAdded;
	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.mshow_xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header row stays in the list, but its content starts at zero height, so nothing
		// shows until a pull.
		setHeaderVisibleHeight(0);
		// Added as not selectable, so taps on the header row do nothing.
		addHeaderView(mHeaderView, null, false);
		mFooterView = inflater.inflate(R.layout.mshow_xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/** Shows the "more" footer (once an adapter is set) and lets it load more. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		// Either way, the footer is reset to its idle hint with the spinner hidden.
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		mFooterHint.setText(R.string.mshow_xlistview_footer_hint_normal);
		mFooterProgress.setVisibility(GONE);
	}

	/** No loading more at all: the footer is removed. */
	public void disallowPullLoadView() {
		mEnablePullLoad = false;
		if (mFooterAdded) {
			removeFooterView(mFooterView);
			mFooterAdded = false;
		}
	}

	/** Shows the refreshing header and asks the listener to refresh. */
	public void startRefresh() {
		// Ignored while disabled or already refreshing, so repeated calls reach the listener once.
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderVisibleHeight(mHeaderHeight);
		mHeaderArrow.setVisibility(GONE);
		mHeaderProgress.setVisibility(VISIBLE);
		mHeaderHint.setText(R.string.mshow_xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderVisibleHeight(0);
		mHeaderHint.setText(R.string.mshow_xlistview_header_hint_normal);
		// Any load in progress ends too, so stopRefresh is the one completion call for both
		// refresh and load more.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(GONE);
			mFooterHint.setText(R.string.mshow_xlistview_footer_hint_normal);
		}
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	/** A refresh succeeded at this time: the header tells it, and a short toast says so. */
	public void setSuccRefreshTime(long time) {
		setCacheTime(time);
		View toast = LayoutInflater.from(getContext()).inflate(R.layout.mshow_xlistview_toast, null);
		((TextView) toast.findViewById(R.id.xlistview_header_text)).setText(R.string.mshow_xlistview_toast_succ);
		Toast t = new Toast(getContext());
		t.setView(toast);
		t.setDuration(Toast.LENGTH_SHORT);
		t.setGravity(Gravity.TOP, 0, getTop());
		t.show();
	}

	/** The time the shown rows are from. */
	public void setCacheTime(long time) {
		// Formats the time as month-day and 24-hour hours:minutes inside the header's last-time
		// string.
		mHeaderTime.setText(getContext().getString(R.string.mshow_xlistview_header_last_time, DateFormat.format("MM-dd kk:mm", time)));
	}

	private void startLoadMore() {
		// Refuses while disabled, while already loading, or while a refresh runs, so a load never
		// starts during a refresh.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText(R.string.mshow_xlistview_footer_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamps negative heights to 0, which an upward drag can produce.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when no earlier event of this gesture set it, so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header only grows or shrinks at the top of the list, and only when it is already
			// open or the finger moves down.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderContent.getLayoutParams().height > 0 || deltaY > 0)) {
				int height = mHeaderContent.getLayoutParams().height + (int) (deltaY / PULL_RATIO);
				setHeaderVisibleHeight(height);
				// Past mHeaderHeight the hint switches to the ready text; at density 2 that means
				// over 120 pixels.
				mHeaderHint.setText(height > mHeaderHeight ? R.string.mshow_xlistview_header_hint_ready : R.string.mshow_xlistview_header_hint_normal);
				setSelection(0);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture.
			mLastY = -1;
			if (!mPullRefreshing) {
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
