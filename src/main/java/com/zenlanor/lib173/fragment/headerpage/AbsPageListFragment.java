/*
 * Base for pages in the header pager: the host matches pages to headers by getHeaderObject and
 * calls onPageResume and onHeaderReClicked on them.
 */
package com.zenlanor.lib173.fragment.headerpage;

import com.zenlanor.lib173.widget.scrollableheader.HeaderObject;

public abstract class AbsPageListFragment extends TabContentFragment {
	public static final String FGMT_ARG_HEADER_OBJECT="fgmt_arg_header_object";
	public static final String LIST_OR_MORE_FRAGMENT="list_or_more_fragment";
	/**
	 * 当页面重新可见的时候，执行的方法
	 */
	public abstract void onPageResume();
	/** 获取对应的Header */
	public abstract HeaderObject getHeaderObject();
	
	/**
	 * 当头部被重复点击的时候的响应, 默认不做处理
	 *
	 * @param header
	 */
	public void onHeaderReClicked(HeaderObject header) {
	}
}
