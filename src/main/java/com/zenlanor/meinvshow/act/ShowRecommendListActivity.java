/*
 * Shows a pull-to-refresh list of recommended show rooms and opens the room that is tapped.
 * loadData asks RequestManager for the list. The cached copy and the network reply both go through
 * onLoadHotRoomListSuccess, which refills the shared mDataList. Every outcome then posts a message
 * to mHandler, which ends the refresh animation and redraws the adapter. Tapping the empty view or
 * pulling to refresh reruns loadData, and loading more is turned off.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.ShowRoomGridViewAdapter;
import com.zenlanor.meinvshow.bean.ShowRoomBean;
import com.zenlanor.meinvshow.parser.ShowRoomListDataParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.view.NormalEmptyView;
import com.zenlanor.meinvshow.view.XListView;

import java.util.ArrayList;

/**
 * 秀场主播列表Activity
 */
public class ShowRecommendListActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, ShowRoomGridViewAdapter.OnItemClickListener {

    private static final String TAG = "ShowRecommendListActivity";

    private static final int MSG_LOAD_DATA_SUCCESS = 0;
    private static final int MSG_LOAD_DATA_FAIL = -1;

    private XListView mListView;
    private ArrayList<ShowRoomBean> mDataList;
    private ShowRoomGridViewAdapter mAdapter;
    private NormalEmptyView mEmptyView;

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the main
     * thread's looper and the list and empty-view updates below run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Stops the pull animation on both success and failure; only success records a refresh
            // time.
            mListView.stopRefresh();
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    mListView.setSuccRefreshTime(System.currentTimeMillis());
                    break;
                case MSG_LOAD_DATA_FAIL:
                    mEmptyView.setEmptyType(2);
                    break;
            }
            // The adapter wraps mDataList itself, so this call is what makes the rows refilled in
            // onLoadHotRoomListSuccess appear.
            mAdapter.notifyDataSetChanged();
        };
    };

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter2.onPageStart(this, "推荐新主播列表", null);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mshow_act_show_recommend_list);

        mListView = (XListView) findViewById(R.id.lv_show_roomlist);
        mDataList = new ArrayList<ShowRoomBean>();
        mAdapter = new ShowRoomGridViewAdapter(this, mDataList);
        mAdapter.setContextName("Top10-秀场推荐新主播");
        mListView.setAdapter(mAdapter);
        mEmptyView = (NormalEmptyView) findViewById(R.id.v_empty);
        mEmptyView.setOnClickListener(this);
        mListView.setEmptyView(mEmptyView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);
        mAdapter.setOnItemClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        loadData();
    }

    /** load data */
    private void loadData() {

        // Puts the empty view in type 1 while the request runs; a failure later switches it to
        // type 2.
        mEmptyView.setEmptyType(1);
        Request request = RequestBuilder.getShowMoreRequest();
        RequestManager.requestData(request, new RequestManager.DataLoadListener() {

            @Override
            public void onCacheLoaded(String data) {
                L.i(TAG, "load hot room: onCacheLoaded," + data);
                // Cache and network share one path, so cached rows can show first and are then
                // replaced by the fresh reply.
                onLoadHotRoomListSuccess(data);
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                L.i(TAG, "load hot room: onSuccess," + statusCode + "," + data);
                onLoadHotRoomListSuccess(data);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                L.i(TAG, "load hot room: onFailure," + msg);
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
            }

        }, 503);

    }

    private void onLoadHotRoomListSuccess(String responseString) {

        // A null or empty parse result keeps the previous rows instead of clearing them, but
        // success is still posted so the refresh stops.
        ArrayList<ShowRoomBean> result = ShowRoomListDataParser.parseRecommendAnchorListData(responseString);
        if (result != null && result.size() > 0) {
            mDataList.clear();
            mDataList.addAll(result);
        }
        mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the empty view register this listener, so any other id is the
        // empty view and means retry.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else {
            loadData();
        }
    }

    @Override
    public void onRefresh(XListView xListView) {
        loadData();
    }

    @Override
    public void onLoadMore(XListView xListView) {

    }

    @Override
    public void onItemClick(ShowRoomBean showRoomBean) {
        L.i(TAG, "click item: " + showRoomBean);
        Intent intent = new Intent(ShowRecommendListActivity.this, ShowRoomActivity.class);
        intent.putExtra("roomid", showRoomBean.roomId);

        startActivity(intent);
    }

}
