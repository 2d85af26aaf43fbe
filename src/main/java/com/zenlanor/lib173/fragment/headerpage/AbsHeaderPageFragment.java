/*
 * Shows a scrollable header strip above a ViewPager with one list fragment per selected header,
 * and keeps strip and pager in step. Subclasses fetch headers in loadHeaders and feed results to
 * the listener from getHeaderLoadListener. That listener calls updateHeaderUI, which stores the
 * full list and posts it to mHandler, so every strip and adapter update runs as a main-thread
 * message. The success message fills the strip, hands the strip's selected headers to
 * HeaderPageAdapter and moves to the selected page. A failure falls back to headers already shown
 * or to the empty view.
 */
package com.zenlanor.lib173.fragment.headerpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.widget.scrollableheader.HeaderObject;
import com.zenlanor.lib173.widget.scrollableheader.ScrollableHeader;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.NormalEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示ScrollableHeader+ViewPager 及各个Header对应的ListView, 滚动Header后各个Header对应的ListView也会跟着滚动
 * 
 */
public abstract class AbsHeaderPageFragment extends Fragment {

    private ScrollableHeader mHeaders;
    private ViewPager mViewPager;
    private FrameLayout mContainer;
    private HeaderPageAdapter mPagerAdapter;
    /**
     * Last list passed to updateHeaderUI on success; onResume, refreshData and the failure message
     * post it again to rebuild the UI.
     */
    private List<? extends HeaderObject> mAllHeaderObjects;// 所有的头标签列表
    /**
     * Read back from mHeaders.getHeaderData(true) after each load, so it can differ from
     * mAllHeaderObjects; pager positions and adapter pages index this list.
     */
    private List<? extends HeaderObject> mSelectedHeaderObjects;// 选择的头标签列表
    public NormalEmptyView mEmptyView;

    // 当前被选择的头部的索引
    private int mCurPageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows exactly one of the pager and the empty view; only the visible case changes the empty
     * type, to 2.
     */
    public void updateEmptyViewStatus(boolean isVisible, boolean isSuccess) {
        if (isVisible) {
            mViewPager.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setEmptyType(2);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = getActivity();
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.headerpage, container, false);
        mContainer = (FrameLayout) rootView.findViewById(R.id.container_more);
        mHeaders = (ScrollableHeader) rootView.findViewById(R.id.headers);
        mViewPager = (ViewPager) rootView.findViewById(R.id.contentpages);
        mEmptyView = (NormalEmptyView) rootView.findViewById(R.id.empty_view);
        // The empty view starts as type 1, and a tap puts it back to type 1 and calls loadHeaders
        // again, which gives a retry after an empty or failed load.
        mEmptyView.setEmptyType(1);
        mEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mEmptyView.setEmptyType(1);
                loadHeaders();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                // A swipe can report a position past the end of the list while the list is being
                // replaced, so such positions are ignored.
                if (mSelectedHeaderObjects == null || mSelectedHeaderObjects.size() <= position)
                    return;
                HeaderObject selectedChannel = mSelectedHeaderObjects.get(position);
                // Moves the strip to the swiped page's header, then hands the strip's selected id
                // to the save hook, so the id saved is the one the strip accepted.
                mHeaders.setSelection(selectedChannel.getHeaderId(), false);
                mCurPageIndex = position;
                onSaveHeaderSelection(mHeaders.getSelectedId());
                onPageItemSelected(selectedChannel);
                refreshPageData(position);
            };
        });
        // Configured before loadHeaders so the first header data arrives on a strip that already
        // has these settings.
        mHeaders.setHeaderAllVisible(getHeaderAllVisible());
        mHeaders.setHeaderMore(getHeaderMore());
        mHeaders.setHeaderListener(new PageHeaderListener());
        loadHeaders();
        return rootView;
    }

    @Override
    public void onResume() {
        // Posts the cached headers again so a recreated view rebuilds its strip and pager without
        // a new request.
        if (mAllHeaderObjects != null && mAllHeaderObjects.size() > 0) {
            updateHeaderUI(false, null, mAllHeaderObjects);
        }
        super.onResume();
    }

    /** 获取Header 是否显示全部列表的tab */
    public abstract boolean getHeaderAllVisible();

    /** 获取Header 是否显示编辑栏目的Tab(替换更多的tab) */
    public abstract boolean getHeaderMore();

    public abstract String getHeaderKey();

    public abstract AbsPageListFragment getListFragment(HeaderObject header);

    /** 将返回内容解析为头标签列表 */
    public abstract List<? extends HeaderObject> getHeaderList(String json);
    public abstract void loadHeaders();

    public String getHeaderSelection() {
        return mHeaders == null ? null : mHeaders.getSelectedId();
    }

    /**
     * 保存当前被选择的Header的ID, 如果某些页面需要记住当前选择的ID,这个方法就可以覆盖并保存选择的ID,默认不进行保存
     * 
     * @param headerId
     */
    public void onSaveHeaderSelection(String headerId) {

    }

    public void onPageItemSelected(HeaderObject header) {
        // 预设方法,用于覆盖
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    private static final int MSG_LOAD_SUCCESS_HEADER = 1;
    private static final int MSG_LOAD_FAIL_HEADER = 2;
    /**
     * Created with the thread's looper when the fragment is constructed; all header updates are
     * serialized through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            L.d("HeaderPageFragment handler reveive msg: " + msg.what + ", headerKey: "
                    + getHeaderKey());
            switch (msg.what) {
                case MSG_LOAD_SUCCESS_HEADER:
                    @SuppressWarnings("unchecked")
                    ArrayList<? extends HeaderObject> headerObjects = (ArrayList<? extends HeaderObject>) msg.obj;
                    if (headerObjects != null && headerObjects.size() > 0) {
                        mHeaders.setHeaderData(headerObjects);
                        mSelectedHeaderObjects = mHeaders.getHeaderData(true);
                        // Reapplies the strip's current selected id to the new data, so the
                        // selection survives a reload when that id is still present.
                        mHeaders.setSelection(getHeaderSelection());

                        // PagerAdapter
                        if (mPagerAdapter == null) {
                            // The adapter is built once with the child fragment manager; later
                            // loads swap the list and notify (or set it on a rebuilt pager), and
                            // getItemPosition decides which pages stay.
                            mPagerAdapter = new HeaderPageAdapter(getChildFragmentManager());
                            mPagerAdapter.setPageHeaders(mSelectedHeaderObjects);
                            mViewPager.setAdapter(mPagerAdapter);
                        } else {
                            mPagerAdapter.setPageHeaders(mSelectedHeaderObjects);
                            // onCreateView builds a new ViewPager each time while mPagerAdapter
                            // lives on, so a recreated pager must be given the adapter again
                            // instead of notified.
                            if (mViewPager.getAdapter() != mPagerAdapter) {
                                mViewPager.setAdapter(mPagerAdapter);
                            } else {
                                mPagerAdapter.notifyDataSetChanged();
                            }
                        }
                        // Jumps without animation to the strip's selected position.
                        mViewPager.setCurrentItem(mHeaders.getSelectedPosition(), false);

                        // Called directly because setCurrentItem to the page already shown does
                        // not fire onPageSelected, so the page would otherwise not be notified.
                        if (mSelectedHeaderObjects != null && mSelectedHeaderObjects.size() > 0) {
                            onPageItemSelected(mSelectedHeaderObjects.get(mHeaders
                                    .getSelectedPosition()));
                            refreshPageData(mHeaders.getSelectedPosition());
                        }
                        updateEmptyViewStatus(false, true);
                    } else {
                        // An empty or null list clears the strip and shows the empty view.
                        mHeaders.setHeaderData(null);
                        updateEmptyViewStatus(true, true);
                    }
                    break;
                case MSG_LOAD_FAIL_HEADER:
                    // With no pages yet, the strip is cleared and its selected list read again,
                    // since the strip may still return entries of its own.
                    if (mSelectedHeaderObjects == null || mSelectedHeaderObjects.size() <= 0) {
                        mHeaders.setHeaderData(null);
                        mSelectedHeaderObjects = mHeaders.getHeaderData(true);
                    }
                    // If the strip still has headers, the last good list is reposted as a success
                    // instead of showing an error; when that list is null the success branch shows
                    // the empty view.
                    if (mSelectedHeaderObjects != null && mSelectedHeaderObjects.size() > 0) {
                        mHandler.removeMessages(MSG_LOAD_SUCCESS_HEADER);
                        Message msg2 = mHandler.obtainMessage(MSG_LOAD_SUCCESS_HEADER);
                        msg2.obj = mAllHeaderObjects;
                        mHandler.sendMessage(msg2);
                    } else {
                        updateEmptyViewStatus(true, false);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Example: with cached headers, refreshData(true) reposts them; with none, it calls
     * loadHeaders; refreshData(false) with headers only notifies the current page.
     */
    public void refreshData(boolean reloadHeader) {
        L.d("HeaderPage resumed start to reload the data, HeaderKey: " + getHeaderKey()
                + ", reloadHeader: " + reloadHeader);
        if (reloadHeader || mAllHeaderObjects == null || mAllHeaderObjects.size() < 1) {
            if (mAllHeaderObjects != null && mAllHeaderObjects.size() > 0) {
                updateHeaderUI(false, null, mAllHeaderObjects);
            } else {
                loadHeaders();
            }
        } else {
            // Uses the pager's current item to pick the header and page to notify.
            final int currentPosition = mViewPager.getCurrentItem();
            if (mSelectedHeaderObjects != null && mSelectedHeaderObjects.size() > 0) {
                onPageItemSelected(mSelectedHeaderObjects.get(currentPosition));
                refreshPageData(currentPosition);
            }
        }
    }

    /**
     * Re-sends the current page's header to onPageItemSelected without reloading the page; does
     * nothing before the view or headers exist.
     */
    public void notifyHeaderSelected() {
        if (mSelectedHeaderObjects == null || mViewPager == null)
            return;
        int pos = mViewPager.getCurrentItem();
        if (pos < mSelectedHeaderObjects.size() && pos > -1) {
            HeaderObject selectedChannel = mSelectedHeaderObjects.get(pos);
            onPageItemSelected(selectedChannel);
        }
    }

    /**
     * instantiateItem returns the fragment already registered under the item id or creates one
     * through getItem; onPageResume is only called when that position is current and the fragment
     * is resumed.
     */
    public void refreshPageData(int position) {
        if (mPagerAdapter == null || mViewPager == null || mPagerAdapter.getCount() < 1)
            return;
        AbsPageListFragment apf = (AbsPageListFragment) mPagerAdapter.instantiateItem(mViewPager,
                position);
        if (mViewPager.getCurrentItem() == position) {
            if (apf.isResumed())
                apf.onPageResume();
        }
    }

    /**
     * Builds one list fragment per header. The previous list is kept so pages can be matched to
     * their headers when the list changes.
     */
    private class HeaderPageAdapter extends FragmentPagerAdapter {

        private List<? extends HeaderObject> headerObjects;
        /**
         * The list before the last setPageHeaders call; getItemPosition compares against it.
         */
        private List<? extends HeaderObject> oldHeaderObjects;

        public HeaderPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            HeaderObject headerObject = headerObjects.get(position);
            L.d("In ViewPager#getItem, header: " + headerObject.getHeaderTitle() + ", position: "
                    + position);
            return getListFragment(headerObject);
        }

        @Override
        public int getCount() {
            return headerObjects == null ? 0 : headerObjects.size();
        }

        /**
         * Must be followed by notifyDataSetChanged or setAdapter for the pager to act on the new
         * list.
         */
        public void setPageHeaders(List<? extends HeaderObject> headers) {
            this.oldHeaderObjects = this.headerObjects;
            this.headerObjects = headers;
        }

        /**
         * Example: old [A, B, C], new [A, C]: A stays at 0 and is unchanged, C moves from 2 to 1
         * and returns 1, B is missing and returns POSITION_NONE so its fragment is removed.
         * Matching uses HeaderObject.equals through indexOf.
         */
        @Override
        public int getItemPosition(Object object) {
            AbsPageListFragment aplf = (AbsPageListFragment) object;
            HeaderObject fho = aplf.getHeaderObject();
            final int newPosition = headerObjects == null ? -1 : headerObjects.indexOf(fho);
            final int oldPosition = oldHeaderObjects == null ? -1 : oldHeaderObjects.indexOf(fho);
            if (newPosition == -1) {
                return POSITION_NONE;
            } else if (oldPosition == newPosition) {
                return POSITION_UNCHANGED;
            } else {
                return newPosition;
            }
        }

        /**
         * Example: header id "5" with title "News" gives "5_News".hashCode(); the fragment is
         * stored under this id, so a header keeps its fragment when it moves, and a changed title
         * gets a new one.
         */
        @Override
        public long getItemId(int position) {
            String headerId = new StringBuilder().append(headerObjects.get(position).getHeaderId())
                    .append("_").append(headerObjects.get(position).getHeaderTitle()).toString();
            return headerId.hashCode();
        }
    }

    /**
     * Cache and network results both go through updateHeaderUI, so a later result replaces one
     * still waiting in the handler.
     */
    private class HeaderLoadListener extends RequestManager.DataLoadListener {

        @Override
        public void onCacheLoaded(String content) {
            updateHeaderUI(false, null, getHeaderList(content));
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            updateHeaderUI(false, null, getHeaderList(content));
        }

        @Override
        public void onFailure(Throwable error, String content) {
            updateHeaderUI(true, error, null);
        }
    }

    /**
     * Removing pending messages of the same kind before posting means only the newest result is
     * applied. The toast is skipped while the fragment is hidden.
     */
    public void updateHeaderUI(boolean isFail, Throwable error,
            List<? extends HeaderObject> headerObjects) {
        L.d("Update header, headerkey: " + getHeaderKey() + ", isFail: " + isFail + ", error: "
                + error + ", headersize: " + (headerObjects == null ? 0 : headerObjects.size()));
        if (mHeaders != null) {
            mHeaders.setHeaderKey(getHeaderKey());
        }
        if (isFail) {
            mHandler.removeMessages(MSG_LOAD_FAIL_HEADER);
            Message msg2 = mHandler.obtainMessage(MSG_LOAD_FAIL_HEADER);
            mHandler.sendMessage(msg2);
            if (!isHidden()) {
                UIHelper.toast(getActivity(), error);
            }

        } else {
            mAllHeaderObjects = headerObjects;
            mHandler.removeMessages(MSG_LOAD_SUCCESS_HEADER);
            Message msg = mHandler.obtainMessage(MSG_LOAD_SUCCESS_HEADER);
            msg.obj = headerObjects;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Follows the same steps as updateHeaderUI.
     */
    public void updateHeaderUIAndEditMode(boolean isFail, Throwable error,
            List<? extends HeaderObject> headerObjects) {
        L.d("Update header, headerkey: " + getHeaderKey() + ", isFail: " + isFail + ", error: "
                + error + ", headersize: " + (headerObjects == null ? 0 : headerObjects.size()));
        if (mHeaders != null) {
            mHeaders.setHeaderKey(getHeaderKey());
        }
        if (isFail) {
            mHandler.removeMessages(MSG_LOAD_FAIL_HEADER);
            Message msg2 = mHandler.obtainMessage(MSG_LOAD_FAIL_HEADER);
            mHandler.sendMessage(msg2);
            if (!isHidden()) {
                UIHelper.toast(getActivity(), error);
            }

        } else {
            mAllHeaderObjects = headerObjects;
            mHandler.removeMessages(MSG_LOAD_SUCCESS_HEADER);
            Message msg = mHandler.obtainMessage(MSG_LOAD_SUCCESS_HEADER);
            msg.obj = headerObjects;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns a new listener on each call, each posting to this fragment's handler.
     */
    public RequestManager.DataLoadListener getHeaderLoadListener() {
        return new HeaderLoadListener();
    }

    /**
     * Connects strip clicks to the pager.
     */
    private class PageHeaderListener extends ScrollableHeader.CommonHeaderListener {
        @Override
        public void onHeaderClick(String headerId) {
            int oldPosition = mViewPager.getCurrentItem();
            int position = mHeaders.getSelectedPosition();
            mViewPager.setCurrentItem(position);
            // Tapping the header of the page already shown fires no page change, so the page is
            // told of the repeated tap instead.
            if (oldPosition == position) {
                if (mPagerAdapter == null || mViewPager == null
                        || mPagerAdapter.getCount() < 1)
                    return;
                AbsPageListFragment apf = (AbsPageListFragment) mPagerAdapter.instantiateItem(mViewPager,
                        position);
                apf.onHeaderReClicked(mHeaders.getSelectedHeader());
            }
        }

        @Override
        public void onHeaderAllClick() {
            // The all tab always maps to page 0.
            int oldPosition = mViewPager.getCurrentItem();
            int position = 0;
            mViewPager.setCurrentItem(position);
            if (oldPosition == position) {
                if (mPagerAdapter == null || mViewPager == null
                        || mPagerAdapter.getCount() < 1)
                    return;
                AbsPageListFragment apf = (AbsPageListFragment) mPagerAdapter.instantiateItem(mViewPager,
                        position);
                apf.onHeaderReClicked(mHeaders.getSelectedHeader());
            }
        }
    }
}
