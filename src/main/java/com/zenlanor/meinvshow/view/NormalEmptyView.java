/*
 * Placeholder shown over a list that has no rows. It inflates one layout holding a progress view,
 * a fail view, an empty image and a text line. setEmptyType makes at most one of the three views
 * visible and picks the text that goes with it, and the view starts in the loading state.
 */
package com.zenlanor.meinvshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;

/**
 * What a list shows while it has no rows: 1 loading, 2 failed (the caller makes a tap retry),
 * 3 empty with the text of setEmptyRes.
 */
public class NormalEmptyView extends FrameLayout {
	public static final int TYPE_LOADING = 1;
	public static final int TYPE_FAIL = 2;
	public static final int TYPE_EMPTY = 3;

	private View mLoading;
	private View mFail;
	private View mNoContent;
	private TextView mText;
	/**
	 * Text for the empty state. It is only read when setEmptyType runs with a type other than
	 * loading or fail, so call setEmptyRes before that.
	 */
	private int mEmptyRes = R.string.mshow_content_empty;

	public NormalEmptyView(Context context) {
		this(context, null);
	}

	public NormalEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mshow_normal_empty, this, true);
		mLoading = findViewById(R.id.pb_empty_loading);
		mFail = findViewById(R.id.pb_empty_fail);
		mNoContent = findViewById(R.id.iv_empty_nocontent);
		mText = (TextView) findViewById(R.id.tv_empty_text);
		setEmptyType(TYPE_LOADING);
	}

	public void setEmptyRes(int stringRes) {
		mEmptyRes = stringRes;
	}

	public void setEmptyType(int type) {
		mLoading.setVisibility(type == TYPE_LOADING ? VISIBLE : GONE);
		mFail.setVisibility(type == TYPE_FAIL ? VISIBLE : GONE);
		mNoContent.setVisibility(type == TYPE_EMPTY ? VISIBLE : GONE);
		if (type == TYPE_LOADING) {
			mText.setText(R.string.mshow_loading_text);
		} else if (type == TYPE_FAIL) {
			mText.setText("加载失败，点击重试");
		} else {
			// Any type other than 1 or 2 lands here, not just TYPE_EMPTY. With such a value all
			// three views are hidden but the empty text still shows.
			mText.setText(mEmptyRes);
		}
	}
}
