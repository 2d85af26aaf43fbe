/*
 * Lists show rooms for one section, or for the home index when no section is set or its id is -1,
 * under two list headers: a recommend strip and a slide show of activities. onCreateView builds
 * the views, then reads the section from the arguments and sets the adapter. onResume decides from
 * the age of the cached response whether to load at once or put the list into its refresh state.
 * loadData sends the request that matches the section and passes cached and network content alike
 * to onLoadDataSuccess. That method parses the content, replaces the rooms and slides, and posts a
 * message; the handler then stops refreshing, sets the empty view state and notifies the adapter.
 * Failures post a separate message to the same handler.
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
import com.zenlanor.meinvshow.bean.ShowSection;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.parser.ShowRoomListDataParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.NormalEmptyView;
import com.zenlanor.meinvshow.view.SlideShow;
import com.zenlanor.meinvshow.view.XListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ShowListFragment extends AbsPageListFragment implements
		View.OnClickListener, ShowRoomGridViewAdapter.OnItemClickListener, XListView.IXListViewListener,
		SlideShow.OnPageItemClickListener {
	private static final int MSG_NOTIFY_LIST_VIEW = 0;
	private static final int MSG_LOAD_FAIL = -1;

	private XListView mListView;

private ShowSection showSection=null;

	private NormalEmptyView mEmptyView;

	private static String TAG = "ShowListFragment";
	private static final String REQUEST_PARAM_UCT = "0";
	private static final String REQUEST_PARAM_HCT = "500";

	private boolean hasInited = false;

	public static final String FGMT_ARGS = "fgmt_args";

	private ArrayList<ShowRoomBean> mShowRooms;
	private ShowRoomGridViewAdapter mAdapter;

	private SlideShow mSlideShow;


	/**
	 * 列表header中的推荐UI的ViewHolder
	 * 
	 */
	private class RecommendViewHolder implements
			android.view.View.OnClickListener {
		public static final int DATA_NUM = 3;
		// headerPart.推薦
		private View mHeaderRecommendContent;

		private final SimpleDraweeView mIvPhoto1;
		private final SimpleDraweeView mIvPhoto2;
		private final SimpleDraweeView mIvPhoto3;
		private final ImageView mBtnMore;

		public boolean hasData = false;

		/**
		 * Starts hidden with no data. Each photo stores its position 1-3 under the
		 * iv_recommend_photo1 key, apart from the untagged slot that fillData and onClick use for
		 * the bean.
		 */
		private RecommendViewHolder(View parentView) {

			// headerPart.推薦
			mHeaderRecommendContent = parentView
					.findViewById(R.id.v_head_content);
			mHeaderRecommendContent.setVisibility(View.GONE);

			mIvPhoto1 = (SimpleDraweeView) parentView
					.findViewById(R.id.iv_recommend_photo1);
			mIvPhoto1.setTag(R.id.iv_recommend_photo1, 1);
			mIvPhoto2 = (SimpleDraweeView) parentView
					.findViewById(R.id.iv_recommend_photo2);
			mIvPhoto2.setTag(R.id.iv_recommend_photo1, 2);
			mIvPhoto3 = (SimpleDraweeView) parentView
					.findViewById(R.id.iv_recommend_photo3);
			mIvPhoto3.setTag(R.id.iv_recommend_photo1, 3);

			mIvPhoto1.setAspectRatio(0.56f);
			mIvPhoto2.setAspectRatio(0.18f);
			mIvPhoto3.setAspectRatio(0.5f);

			mBtnMore = (ImageView) parentView
					.findViewById(R.id.btn_show_more_recommend);
			mIvPhoto1.setOnClickListener(this);
			mIvPhoto2.setOnClickListener(this);
			mIvPhoto3.setOnClickListener(this);
			mBtnMore.setOnClickListener(this);

			hasData = false;
		}

		/**
		 * Fills up to the first three rooms in order, and photos past the list size keep their
		 * earlier image and tag. Example: two rooms fill photos 1 and 2 and leave photo 3 as it
		 * was; an empty list changes nothing and keeps the strip hidden.
		 */
		public void fillData(ArrayList<ShowRoomBean> dataList) {
			int count = dataList.size();
			if (count > 0) {
				hasData = true;
				ShowRoomBean bean1 = dataList.get(0);
				mIvPhoto1.setImageURI(Uri.parse(bean1.picUrl));
				mIvPhoto1.setTag(bean1);
				if (count > 1) {
					ShowRoomBean bean2 = dataList.get(1);
					mIvPhoto2.setImageURI(Uri.parse(bean2.picUrl));
					mIvPhoto2.setTag(bean2);
					if (count > 2) {
						ShowRoomBean bean3 = dataList.get(2);
						mIvPhoto3.setImageURI(Uri.parse(bean3.picUrl));
						mIvPhoto3.setTag(bean3);
					}
				}
				mHeaderRecommendContent.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * With the tags nulled, taps on the photos do nothing until fillData runs again.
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
			// The more button carries no bean, so it is handled before the tag is read.
			if (v == mBtnMore) {
				Intent intent = new Intent(getActivity(),
						ShowRecommendListActivity.class);
				startActivity(intent);
				return;
			}
			// Reads the untagged slot set by fillData; the position stored under the
			// iv_recommend_photo1 key is not read here.
			ShowRoomBean bean = (ShowRoomBean) v.getTag();

			if (bean != null) {
				L.i(TAG, "click recommend: " + bean);
				Intent intent = new Intent(getActivity(), ShowRoomActivity.class);
				intent.putExtra("roomid", bean.roomId);
				startActivity(intent);
				if (!PPUtil.isLogined()) {
					// 仅记录未登陆用户的ShowHistory。
					ShowHistory.insertOrUpdateToLocalDB(getActivity(),
							ShowHistory.createFromShowRoomBean(bean));
				}
			}
		}

	}

	private Handler mHandler;
	/**
	 * Cache type passed to requestData: 505 when onResume finds a fresh cache and 503 for a pull
	 * refresh. A tap on the empty view reuses whichever value was set last.
	 */
	private int cacheType;
	private RecommendViewHolder mRecommendViewHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before onCreateView, so it exists before any load callback can post
		// to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_NOTIFY_LIST_VIEW:
					// Both messages end the refresh state and notify the adapter. Success sets
					// empty type 3 and failure sets type 2, while loadData resets it to 1 when
					// each load starts.
					mListView.stopRefresh();

					if (mShowRooms.size() == 0) {
						mEmptyView.setEmptyType(3);
					}
					mEmptyView.setEmptyType(3);
					mAdapter.notifyDataSetChanged();
					break;
				case MSG_LOAD_FAIL:
					mListView.stopRefresh();
					mEmptyView
							.setEmptyType(2);
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show, container, false);
		initViews(view);
		initData();
		return view;
	}

	private void initViews(View view) {

		// The header is taken out of the inflated layout because a view that still has a parent
		// cannot be added as a list header.
		LinearLayout mHeader = (LinearLayout) view.findViewById(R.id.v_header);
		ViewParent vp = mHeader.getParent();
		if (vp instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) vp;
			vg.removeView(mHeader);
		}
		// Views added as list headers need AbsListView layout params instead of the ones from the
		// inflated layout.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mRecommendViewHolder = new RecommendViewHolder(mHeader);
		mListView = (XListView) view.findViewById(R.id.lv_show_roomlist);
		mListView.addHeaderView(mHeader);

		mSlideShow = new SlideShow(getActivity());
		mSlideShow.setOnPageItemClickListener(this);
		mSlideShow.setRatio(5.158416f);
		// Both headers, recommend part first and slide show second, are added before initData
		// calls setAdapter.
		mListView.addHeaderView(mSlideShow);
		// Only pull-to-refresh is used, and onLoadMore is left empty.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mEmptyView = (NormalEmptyView) view.findViewById(R.id.v_empty);
		mEmptyView.setEmptyType(1);
		// Tapping the empty view runs onClick, which retries the load.
		mEmptyView.setOnClickListener(this);
		mListView.setEmptyView(mEmptyView);
	}

	private void initData() {
		hasInited = false;
		Bundle bundle = getArguments();
		// getArguments() must hold the fragment args; a missing section is treated like
		// section id -1 by onResume and loadData.
		showSection = (ShowSection)bundle.getSerializable(FGMT_ARGS);
		
		// Falls back to color 000000 when there is no section or the section has no color; the
		// adapter receives the chosen color.
		String color = "000000";
		if (showSection != null && showSection.getColor() != null) {
			color = showSection.getColor();
		}
		mShowRooms = new ArrayList<ShowRoomBean>();
		mAdapter = new ShowRoomGridViewAdapter(getActivity(), mShowRooms, color);
		// The adapter's context name and the reported page start use the section title, or a fixed
		// all-hosts label when no section is set.
		if(showSection==null){
			mAdapter.setContextName("Top10-全部主播");
			EventReporter2.onPageStart(getActivity(),"全部主播",null);
		}else {
			mAdapter.setContextName("Top10-"+showSection.getHeaderTitle());
			EventReporter2.onPageStart(getActivity(),showSection.getHeaderTitle(),null);
		}
		mAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		long interval = 0;
		long lastCacheTime = 0;
		// Uses the same request that loadData will send, so the cache age belongs to this section.
		if(showSection==null || showSection.getId()==-1){
			lastCacheTime = RequestManager
					.getCacheTime(RequestBuilder.getShowIndexRequest(
							REQUEST_PARAM_UCT, REQUEST_PARAM_HCT));
			
		}else{
			lastCacheTime=RequestManager.getCacheTime(RequestBuilder.getShowTagMasterRequest(showSection.getId()+"",showSection.getId()+""));
		}
		// Example: a cache written 15 s ago gives an interval of 15000, below 20000, so a load
		// with cache type 505 runs at once; at 20000 or more the list enters its refresh state
		// instead, and refresh loads come through onRefresh with type 503.
		interval = System.currentTimeMillis() - lastCacheTime;
		if (interval >= INTERVAL_TIME_LOAD_DATA) {
			// 缓存过期，进入刷新状态重新获取数据
			mListView.startRefresh();
		} else {
			cacheType = 505;
			loadData();
		}
		EventReporter2.onPageStart(getActivity(),"秀场首页",null);
	}


	/**
	 * 20 seconds, in milliseconds, compared against the cache age in onResume.
	 */
	private static final int INTERVAL_TIME_LOAD_DATA = 20 * 1000;

	@Override
	public void onPageResume() {
	}

	@Override
	public HeaderObject getHeaderObject() {
		return null;
	}

	@Override
	public void onPageItemClick(int position, SlideShow.SlideShowItem item) {
		// The cast holds because onLoadDataSuccess gives every slide item a HuoDongBean as its
		// data.
		HuoDongBean huoDongBean = (HuoDongBean) item.getData();
		PageCtrl.start2WebViewActivity(getActivity(), huoDongBean.url,
				"CATE_APPOINT_ACTIVITY",
				huoDongBean.title);
	}

	@Override
	public void onRefresh(XListView xListView) {
		cacheType = 503;
		loadData();
	}

	@Override
	public void onLoadMore(XListView xListView) {
	}

	@Override
	public void onItemClick(ShowRoomBean bean) {
		Intent intent = new Intent(getActivity(), ShowRoomActivity.class);
		intent.putExtra("roomid", bean.roomId);
		startActivity(intent);
		if (!PPUtil.isLogined()) {
			// 仅记录未登陆用户的ShowHistory。
			ShowHistory.insertOrUpdateToLocalDB(getActivity(),
					ShowHistory.createFromShowRoomBean(bean));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.v_empty) {
			loadData();
		}
	}

	private void loadData() {
		L.i(TAG, "Load Data");
		mEmptyView.setEmptyType(1);
		Request req;
		// Same branch rule as onResume and onLoadDataSuccess; the parser chosen there must match
		// the request chosen here.
		if(showSection==null || showSection.getId()==-1){
			req = RequestBuilder.getShowIndexRequest(REQUEST_PARAM_UCT,
					REQUEST_PARAM_HCT);
			
		}else{
			req = RequestBuilder.getShowTagMasterRequest(showSection.getId()+"", showSection.getId()+"");
	
		}
		// Cached and network content take the same path into onLoadDataSuccess, and each callback
		// returns early when the fragment is detached because it needs the activity.
		RequestManager.DataLoadListener listener = new RequestManager.DataLoadListener() {
			@Override
			public void onCacheLoaded(String content) {
				if(getActivity()==null){
					return;
				}
				ShowListFragment.this.onLoadDataSuccess(content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if(getActivity()==null){
					return;
				}
				ShowListFragment.this.onLoadDataSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(getActivity()==null){
					return;
				}
				UIHelper.toast(getActivity(), error);
				ShowListFragment.this.onLoadDataFail();
			}
		};
		RequestManager.requestData(req, listener, cacheType);
		
	}

	/**
	 * 解析加载到的数据并刷新轮播图和房间列表
	 * 
	 * @param content
	 */
	private void onLoadDataSuccess(String content) {
		ShowRoomListDataParser.ResultBean result;
		// Uses the home-page format for no section or id -1 and the tag format otherwise, matching
		// the request sent by loadData.
		if (showSection == null || showSection.getId() == -1) {
			result = ShowRoomListDataParser
					.parseShowHomePageJsonToData(content);
		} else {
			result = ShowRoomListDataParser
					.parseShowHomePageTagJsonToData(content);
		}
		// Codes "000000" and "300000" pass this check.
		if (result == null || (!"000000".equals(result.code) && !"300000".equals(result.code))) {
			this.onLoadDataFail();
			return;
		}

		// Clears the rooms and hides the recommend header, so each accepted response replaces
		// earlier content instead of adding to it.
		if (result.code.equals("300000")|| result.code.equals("000000")) {
			mShowRooms.clear();
			mRecommendViewHolder.clear();
		}
		boolean hasShowRoom = (result.hotRoomList != null && result.hotRoomList
				.size() > 0);
		ArrayList<SlideShow.SlideShowItem> items = new ArrayList<SlideShow.SlideShowItem>();
		if (result.huoDongList != null && result.huoDongList.size() > 0) {

			hasInited = true;

			// At most five slides. Example: seven activities give count 5, three give count 3.
			int count = 5;
			if (result.huoDongList.size() <= 5) {
				count = result.huoDongList.size();
			}
			for (int i = 0; i < count; i++) {
				HuoDongBean huoDongBean = result.huoDongList.get(i);
				SlideShow.SlideShowItem item = new SlideShow.SlideShowItem(huoDongBean.pic,
						huoDongBean);
				items.add(item);
			}
		}
		// Called even with an empty list, so the slide show always receives this response's items.
		mSlideShow.setSlideShowItems(items);
		if (hasShowRoom) {
			hasInited = true;
			mShowRooms.addAll(result.hotRoomList);
		}
		// The refresh time is recorded here, while the list update itself is posted to the
		// handler.
		mListView.setSuccRefreshTime(System.currentTimeMillis());
		mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
	}

	private void onLoadDataFail() {
		// Failure handling also goes through the handler, like success, so the refresh stop and
		// adapter notify are done by the handler.
		mHandler.sendEmptyMessage(MSG_LOAD_FAIL);
	}

}
