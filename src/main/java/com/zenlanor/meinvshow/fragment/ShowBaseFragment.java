/*
 * A fragment base class that stores the host activity as its context in onCreate and requires
 * subclasses to supply argument reading, view lookup, data binding, event binding and a message
 * handler.
 */
package com.zenlanor.meinvshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * 子类通过回调方法统一完成参数、视图、事件和数据的绑定
 */
public abstract class ShowBaseFragment extends Fragment {

	public Handler mHandler = null;
	protected Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	abstract void getExtras();

	abstract void findViews();

	abstract void bindData();

	abstract void bindEvent();

	abstract Handler bindHandler();
}
