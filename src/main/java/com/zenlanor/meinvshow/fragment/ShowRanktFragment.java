/*
 * Shows a pull-to-refresh list of show rooms under two list headers: a recommend strip of three
 * photos and a slide show of up to five activity banners. A pull refresh or a tap on the empty
 * view calls loadData, which sends one index request through RequestManager. Cached and network
 * replies both go to onLoadDataSuccess, which parses them, rebuilds the banner items and refills
 * mShowRooms, then posts a message so mHandler stops the refresh and notifies the adapter.
 * Rejected or failed replies post the failure message instead. Room taps open ShowRoomActivity
 * and, when no user is logged in, also write a local history entry.
 */
package com.zenlanor.meinvshow.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.fragment.headerpage.AbsPageListFragment;
import com.zenlanor.lib173.widget.scrollableheader.HeaderObject;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.act.ShowRecommendListActivity;
import com.zenlanor.meinvshow.act.ShowRoomActivity;
import com.zenlanor.meinvshow.adapter.ShowRoomGridViewAdapter;
import com.zenlanor.meinvshow.bean.HuoDongBean;
import com.zenlanor.meinvshow.bean.ShowHistory;
import com.zenlanor.meinvshow.bean.ShowRoomBean;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.parser.ShowRoomListDataParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.NormalEmptyView;
import com.zenlanor.meinvshow.view.SlideShow;
import com.zenlanor.meinvshow.view.XListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * One instance serves as the empty-view click listener, the adapter's room-click listener, the
 * XListView refresh listener and the slide show page listener.
 */
public class ShowRanktFragment extends AbsPageListFragment implements View.OnClickListener, ShowRoomGridViewAdapter.OnItemClickListener, XListView.IXListViewListener, SlideShow.OnPageItemClickListener {

    private static String TAG = "ShowListFragment";

    /**
     * Codes handled by mHandler: an accepted reply posts MSG_NOTIFY_LIST_VIEW, and a failed or
     * rejected one posts MSG_LOAD_FAIL.
     */
    private static final int MSG_NOTIFY_LIST_VIEW = 0;
    private static final int MSG_LOAD_FAIL = -1;

    private XListView mListView;

    /**
     * Handed to the adapter in initData; onLoadDataSuccess clears and refills this same instance
     * rather than assigning a new list.
     */
    private ArrayList<ShowRoomBean> mShowRooms;

    private RecommendViewHolder mRecommendViewHolder;

    private ShowRoomGridViewAdapter mAdapter;

    private NormalEmptyView mEmptyView;

    private SlideShow mSlideShow;

    /**
     * Fixed parameters for the index request; loadData passes UCT first and HCT second.
     */
    private static final String REQUEST_PARAM_HCT = "500";
    private static final String REQUEST_PARAM_UCT = "0";

    /**
     * Passed as the last argument to RequestManager.requestData. It stays at the int default 0
     * until the first pull refresh sets it to 503, so an empty-view retry before any refresh sends
     * 0.
     */
    private int cacheType;
    /**
     * Set false in initData and set true by onLoadDataSuccess when a reply carries any activity or
     * any hot room.
     */
    private boolean hasInited = false;

    @Override
    public void onPageResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built without a Looper argument, so it is bound to the thread that runs onCreate, and
        // the cases below run there whichever thread delivered the network callback. onCreate runs
        // before onCreateView, so the handler exists before any load can post to it.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_FAIL:
                        mListView.stopRefresh();
                        // On failure the list keeps whatever rooms it already held; only the empty
                        // view changes type before the adapter is notified.
                        mEmptyView.setEmptyType(2);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case MSG_NOTIFY_LIST_VIEW:
                        // Cached replies reach this case too, so a cache hit ends the pull
                        // indicator just as a network reply does.
                        mListView.stopRefresh();
                        if (mShowRooms.size() == 0) {
                            mEmptyView.setEmptyType(3);
                        }
                        mEmptyView.setEmptyType(3);
                        mAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }

            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews has to run first because initData sets the adapter on the mListView it finds;
        // each call inflates a new view and initData allocates a fresh list and adapter.
        View view = inflater.inflate(R.layout.fragment_show, container, false);
        initViews(view);
        initData();
        return view;
    }

    private LinearLayout mHeader;

    private void initViews(View view) {
        // The header is declared inside the inflated layout, so it is detached from its parent
        // first; Android refuses to add a view that already has a parent to another ViewGroup.
        mHeader = (LinearLayout) view.findViewById(R.id.v_header);
        ViewParent viewParent = mHeader.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(mHeader);
        }
        // List headers need AbsListView layout params; this one spans the full width and wraps its
        // content height.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(headerParams);
        mRecommendViewHolder = new RecommendViewHolder(mHeader);

        mListView = (XListView) view.findViewById(R.id.lv_show_roomlist);
        // Headers appear in the order they are added, so the recommend strip sits above the slide
        // show.
        mListView.addHeaderView(mHeader);

        mSlideShow = new SlideShow(getActivity());
        mSlideShow.setOnPageItemClickListener(this);
        mSlideShow.setRatio(5.158416F);
        mListView.addHeaderView(mSlideShow);
        mListView.setPullLoadEnable(false);

        mListView.setXListViewListener(this);
        mEmptyView = (NormalEmptyView) view.findViewById(R.id.v_empty);
        // The empty view starts at type 1 here and is reset to type 1 at the start of every
        // loadData.
        mEmptyView.setEmptyType(1);
        mEmptyView.setOnClickListener(this);
        mListView.setEmptyView(mEmptyView);

    }

    /**
     * Resets hasInited and binds a new adapter over a new empty mShowRooms; the adapter reports
     * room taps back to onItemClick.
     */
    private void initData() {
        hasInited = false;
        mShowRooms = new ArrayList<>();
        mAdapter = new ShowRoomGridViewAdapter(getActivity(), mShowRooms, "#");
        mAdapter.setContextName("Top10-秀场首页列表");
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

    }


    @Override
    public HeaderObject getHeaderObject() {
        return null;
    }

    @Override
    public void onPageItemClick(int position, SlideShow.SlideShowItem item) {
        // The cast holds because onLoadDataSuccess builds every slide item with a HuoDongBean as
        // its data.
        HuoDongBean bean = (HuoDongBean) item.getData();
        PageCtrl.start2WebViewActivity(getActivity(), bean.url, "CATE_APPOINT_ACTIVITY", bean.title);
    }

    @Override
    public void onRefresh(XListView xListView) {
        // The switch to 503 is never undone, so this and every later loadData call, empty-view
        // retries included, use it.
        cacheType = 503;
        loadData();
    }

    @Override
    public void onLoadMore(XListView xListView) {
    }

    @Override
    public void onItemClick(ShowRoomBean roomBean) {
        Intent intent = new Intent(getActivity(), ShowRoomActivity.class);
        // Only the room id is passed to the room screen.
        intent.putExtra("roomid", roomBean.roomId);
        startActivity(intent);

        //add to local history db
        if (!PPUtil.isLogined()) {
            // The history entry is built from the same bean that was tapped, and only guests get
            // one.
            ShowHistory showHistory = ShowHistory.createFromShowRoomBean(roomBean);
            ShowHistory.insertOrUpdateToLocalDB(getActivity(), showHistory);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only mEmptyView registers this listener, in initViews; the recommend photos use
            // RecommendViewHolder's own listener.
            case R.id.v_empty:
                loadData();
                break;
        }
    }

    private void loadData() {
        L.i(TAG, "Load Data");
        mEmptyView.setEmptyType(1);
        final Request request = RequestBuilder.getShowIndexRequest(REQUEST_PARAM_UCT, REQUEST_PARAM_HCT);
        RequestManager.requestData(request, new RequestManager.DataLoadListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // A callback can arrive after the fragment has left its activity; a null
                // getActivity() means that has happened, and the reply is dropped before any view
                // or toast is touched.
                if (getActivity() == null)
                    return;
                onLoadDataSuccess(content);
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {
                if (getActivity() == null) {
                    return;
                }
                // The error is shown as a toast first, then the failure message is posted.
                UIHelper.toast(getActivity(), throwable);
                onLoadDataFail();
            }

            @Override
            public void onCacheLoaded(String content) {
                if (getActivity() == null)
                    return;
                // Cached content takes the same path as a fresh reply, so the list is cleared and
                // refilled from the cache as well.
                onLoadDataSuccess(content);
            }
        }, cacheType);
    }

    /**
     * Assigned in onCreate and used by onLoadDataSuccess and onLoadDataFail to move view updates
     * onto its thread.
     */
    private Handler mHandler;

    /**
     * Example: an accepted reply with 8 activities and 12 hot rooms yields 5 slide items and a
     * room list of exactly 12, whatever the list held before, and then posts MSG_NOTIFY_LIST_VIEW.
     */
    private void onLoadDataSuccess(String result) {
        ShowRoomListDataParser.ResultBean showHomePageBean = ShowRoomListDataParser.parseShowHomePageJsonToData(result);
        // Codes "000000" and "300000" pass this check.
        if (showHomePageBean == null || (!"000000".equals(showHomePageBean.code) && !"300000".equals(showHomePageBean.code))) {
            //数据加载成功，但是格式有错误应该作为操作失败的处理。
            onLoadDataFail();
            return;
        }

        boolean hasHotRoomListData = false;

        // After the check above the code is one of these two values, so the room list is emptied
        // and the recommend content hidden on every accepted reply, even one without rooms.
        if (showHomePageBean.code.equals("300000") || showHomePageBean.code.equals("000000")) {
            mShowRooms.clear();
            mRecommendViewHolder.clear();
        }

        if (showHomePageBean.hotRoomList != null && showHomePageBean.hotRoomList.size() > 0) {
            hasHotRoomListData = true;
        }

        ArrayList<SlideShow.SlideShowItem> slideShowItemList = new ArrayList<>();
        if (showHomePageBean.huoDongList != null && showHomePageBean.huoDongList.size() > 0) {
            hasInited = true;
            // Caps banners at five: 8 activities give 5 items, 3 give 3.
            int validHuodongCount = showHomePageBean.huoDongList.size() > 5 ? 5 : showHomePageBean.huoDongList.size();
            for (int i = 0; i < validHuodongCount; i++) {
                HuoDongBean huoDongBean = showHomePageBean.huoDongList.get(i);
                slideShowItemList.add(new SlideShow.SlideShowItem(huoDongBean.pic, huoDongBean));
            }
        }
        //添加轮播图片
        mSlideShow.setSlideShowItems(slideShowItemList);

        if (hasHotRoomListData) {
            hasInited = true;
            mShowRooms.addAll(showHomePageBean.hotRoomList);
        }
        // Recorded for every accepted reply, cached ones included.
        mListView.setSuccRefreshTime(System.currentTimeMillis());

        // The refresh indicator, empty view and adapter are updated by mHandler, not here.
        mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);

    }


    private void onLoadDataFail() {
        mHandler.sendEmptyMessage(MSG_LOAD_FAIL);
    }

    /**
     * Drives the three recommend photos and the more button in the list header. Each photo keeps
     * its fixed position 1 to 3 under the key R.id.iv_recommend_photo1 and, once filled, a
     * ShowRoomBean as its plain tag; onClick reads both back.
     */
    private class RecommendViewHolder implements View.OnClickListener {

        private final SimpleDraweeView mIvPhoto1;
        private final SimpleDraweeView mIvPhoto2;
        private final SimpleDraweeView mIvPhoto3;
        private final ImageView mBtnMore;
        public boolean hasData = false;
        public static final int DATA_NUM = 3;
        private View mHeaderRecommendContent;

        private RecommendViewHolder(View headerView) {
            mHeaderRecommendContent = headerView.findViewById(R.id.v_head_content);
            // Hidden until fillData receives a non-empty list.
            mHeaderRecommendContent.setVisibility(View.GONE);

            mIvPhoto1 = (SimpleDraweeView) headerView.findViewById(R.id.iv_recommend_photo1);
            // All three photos store their position under the same key, R.id.iv_recommend_photo1,
            // which is kept apart from the plain tag that later holds the bean.
            mIvPhoto1.setTag(R.id.iv_recommend_photo1, 1);
            mIvPhoto2 = (SimpleDraweeView) headerView.findViewById(R.id.iv_recommend_photo2);
            mIvPhoto2.setTag(R.id.iv_recommend_photo1, 2);
            mIvPhoto3 = (SimpleDraweeView) headerView.findViewById(R.id.iv_recommend_photo3);
            mIvPhoto3.setTag(R.id.iv_recommend_photo1, 3);
            mBtnMore = (ImageView) headerView.findViewById(R.id.btn_show_more_recommend);

            mIvPhoto1.setAspectRatio(0.56F);
            mIvPhoto2.setAspectRatio(0.18F);
            mIvPhoto3.setAspectRatio(0.5F);

            mIvPhoto1.setOnClickListener(this);
            mIvPhoto2.setOnClickListener(this);
            mIvPhoto3.setOnClickListener(this);
            mBtnMore.setOnClickListener(this);
            hasData = false;
        }


        /**
         * Fills photos in order from the first three beans; with two beans only photo1 and photo2
         * are set and photo3 is left as it was. An empty list changes nothing and keeps the
         * content hidden.
         */
        public void fillData(ArrayList<ShowRoomBean> showRoomBeanList) {
            int len = showRoomBeanList.size();
            if (len > 0) {
                hasData = true;
                ShowRoomBean bean1 = showRoomBeanList.get(0);
                mIvPhoto1.setImageURI(Uri.parse(bean1.picUrl));
                mIvPhoto1.setTag(bean1);

                if (len > 1) {
                    ShowRoomBean bean2 = showRoomBeanList.get(1);
                    mIvPhoto2.setImageURI(Uri.parse(bean2.picUrl));
                    mIvPhoto2.setTag(bean2);

                    if (len > 2) {
                        ShowRoomBean bean3 = showRoomBeanList.get(2);
                        mIvPhoto3.setImageURI(Uri.parse(bean3.picUrl));
                        mIvPhoto3.setTag(bean3);
                    }
                }
                mHeaderRecommendContent.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Drops the bean tags so photo taps open nothing; the position tags and the loaded images
         * are left in place.
         */
        public void clear() {
            mHeaderRecommendContent.setVisibility(View.GONE);
            mIvPhoto1.setTag(null);
            mIvPhoto2.setTag(null);
            mIvPhoto3.setTag(null);
            hasData = false;
        }

        @Override
        public void onClick(View v) {
            // The more button opens the recommend list; every other view registered here is one of
            // the three photos.
            if (v == mBtnMore) {
                startActivity(new Intent(getActivity(), ShowRecommendListActivity.class));
                ShowBIHelper.addEvent("2级Tab-秀场推荐新主播");
            } else {
                ShowRoomBean showRoomBean = (ShowRoomBean) v.getTag();
                // The event is logged with the photo position before the null check, so taps on a
                // photo with no bean are logged too.
                ShowBIHelper.beginSetEvent("Top10-秀场首页推荐").addParam("具体位置", v.getTag(R.id.iv_recommend_photo1) + "").end();
                // A photo whose bean tag was cleared or never set opens nothing.
                if (showRoomBean != null) {
                    L.i(TAG, "click recommend: " + showRoomBean);
                    Intent intent = new Intent(getActivity(), ShowRoomActivity.class);
                    intent.putExtra("roomid", showRoomBean.roomId);
                    startActivity(intent);
                    // As in onItemClick, only guests get a local history entry.
                    if (!PPUtil.isLogined()) {
                        ShowHistory showHistory = ShowHistory.createFromShowRoomBean(showRoomBean);
                        ShowHistory.insertOrUpdateToLocalDB(getActivity(), showHistory);
                    }
                }
            }
        }
    }
}
