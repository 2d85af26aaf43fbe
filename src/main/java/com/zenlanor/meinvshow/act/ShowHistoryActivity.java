/*
 * Shows the user's room-viewing history in a list and lets them delete selected entries or all of
 * them. When the user is logged in and online, loadData first uploads any locally stored history
 * to the server, then fetches the server's list. The local DB is cleared only after the upload is
 * accepted. When logged out, it reads the local DB and asks the server which of those rooms are
 * live. mDataType records which source filled mHistoryList, so a deletion goes to the server by
 * PId or to the local DB. List updates end with MSG_NOTIFY_LIST_VIEW posted to mHandler, which
 * shows or hides the delete icon and refreshes the adapter.
 */
package com.zenlanor.meinvshow.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.ShowHistoryListAdapter;
import com.zenlanor.meinvshow.bean.ShowHistory;
import com.zenlanor.meinvshow.fragment.ShowRoomLiveStatusQueryResultParser;
import com.zenlanor.meinvshow.parser.ShowHistoryListParser;
import com.zenlanor.meinvshow.parser.ShowOperationResultParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.PhoneUtils;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.NormalEmptyView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ShowHistoryActivity extends CornerMenuBaseActivity implements View.OnClickListener,
        ShowHistoryListAdapter.OnItemClickListener {
    private static final int MSG_NOTIFY_LIST_VIEW = 1;
    private static final int DATA_TYPE_NETWORK = 1;
    private static final int DATA_TYPE_LOCAL = 2;

    private NormalEmptyView mEmptyView;
    private ImageView mDeleteTopImageView;
    private Button mDeleteButton;
    private Button mClearButton;
    private View mDeleteLayout;

    private ShowHistoryListAdapter mAdapter;
    /**
     * This list is created once in onCreate and handed to the adapter. It is then only changed in
     * place with clear, addAll and remove, and never reassigned.
     */
    private ArrayList<ShowHistory> mHistoryList;
    /**
     * Stays 0 until a load fills the list; deleteHistory treats 0 like DATA_TYPE_LOCAL because
     * only DATA_TYPE_NETWORK takes the server branch.
     */
    private int mDataType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mshow_act_show_history);
        ListView listView = (ListView) findViewById(R.id.lv);
        mEmptyView = (NormalEmptyView) findViewById(R.id.nev_history_list);
        mEmptyView.setOnClickListener(this);
        mEmptyView.setEmptyRes(R.string.mshow_show_history_list_empty_text);
        listView.setEmptyView(mEmptyView);

        mDeleteLayout = findViewById(R.id.vDeleteLayout);
        findViewById(R.id.btn_clear).setOnClickListener(this);

        mDeleteButton = (Button) findViewById(R.id.btn_delete);
        mDeleteButton.setOnClickListener(this);
        mClearButton = (Button) findViewById(R.id.btn_clear);
        mClearButton.setOnClickListener(this);

        mDeleteTopImageView = (ImageView) findViewById(R.id.iv_delete);
        mDeleteTopImageView.setOnClickListener(this);

        mHistoryList = new ArrayList<ShowHistory>();
        mAdapter = new ShowHistoryListAdapter(this, mHistoryList);
        mAdapter.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        findViewById(R.id.iv_back).setOnClickListener(this);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter2.onPageStart(this, "观看历史", null);
    }

    private void loadData() {
        // The empty-view type is reset before each load; the failure and no-data branches below
        // overwrite it.
        mEmptyView.setEmptyType(1);
        if (PPUtil.isLogined()) {
            if (PhoneUtils.isNetworkAvailable(this)) {
                // Local history is synced to the server first, then the server list is fetched
                ArrayList<ShowHistory> localData = ShowHistory.getAllFromLocalDB(this);
                if (localData != null && localData.size() > 0) {
                    uploadLocalDataToServer(localData);
                } else {
                    sendRequestGetAllHistoryFromServer();
                }
            } else {
                mEmptyView.setEmptyType(2);
                UIHelper.toast(this, R.string.mshow_no_net);
            }
        } else {
            loadDataFromLocalDB();
        }
    }

    private void uploadLocalDataToServer(List<ShowHistory> data) {
        // Entries are sent as room id and latest time, for example rooms 12 at 100 and 34 at 200
        // give "12;100,34;200".
        String params = generateParamsFromBeanList(data, true);
        L.i(TAG, "upload data to server. " + params);
        // Cached and fresh responses go through the same handler, so a cached reply can trigger
        // the fetch and the local delete just as a network reply does.
        RequestManager.requestData(RequestBuilder.getShowRdsyncRequest(params), new RequestManager.DataLoadListener() {
            @Override
            public void onCacheLoaded(String content) {
                onUploadHistorySuccess(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                onUploadHistorySuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                onUploadHistoryFail();
            }
        }, 504);
    }

    private void onUploadHistorySuccess(String content) {
        boolean result = ShowOperationResultParser.parseResult(content);
        if (result) {
            L.i(TAG, "upload success.");
            // The fetch is only started here and finishes asynchronously, so the local delete
            // below runs before the server list arrives. Local rows are removed only on a parsed
            // success, so a failed upload keeps them for the next load.
            sendRequestGetAllHistoryFromServer();
            ShowHistory.deleteAllFromLocalDB(this);
        } else {
            onUploadHistoryFail();
        }
    }

    private void onUploadHistoryFail() {
        L.i(TAG, "upload data to server FAIL");
        // A failed upload still fetches the server list so the screen is filled; local rows stay
        // in the DB and are retried on the next loadData.
        sendRequestGetAllHistoryFromServer();
    }

    private void sendRequestGetAllHistoryFromServer() {
        L.i(TAG, "get data from server.");
        RequestManager.requestData(RequestBuilder.getShowRdlookRequest(), new RequestManager.DataLoadListener() {
            @Override
            public void onCacheLoaded(String content) {
                onLoadDataFromServerSuccess(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                onLoadDataFromServerSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                L.i(TAG, "get data from server FAIL." + errMsg);
                UIHelper.toast(ShowHistoryActivity.this, error);
                // The refresh is still posted so the delete icon matches whatever the list already
                // holds.
                mEmptyView.setEmptyType(2);

                mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
            }
        }, 504);
    }

    private void onLoadDataFromServerSuccess(String content) {
        L.i(TAG, "get data from server success.");
        ArrayList<ShowHistory> data = ShowHistoryListParser.parserToData(content);
        // An empty or unparsable reply leaves the existing list and mDataType unchanged; only the
        // empty-view type changes.
        if (data != null && data.size() > 0) {
            mHistoryList.clear();
            mHistoryList.addAll(data);
            mDataType = DATA_TYPE_NETWORK;
        } else {
            mEmptyView.setEmptyType(3);
        }
        mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
    }

    private void loadDataFromLocalDB() {
        L.i(TAG, "load data from local DB");
        ArrayList<ShowHistory> data = ShowHistory.getAllFromLocalDB(this);
        if (data != null && data.size() > 0) {
            mHistoryList.clear();
            mHistoryList.addAll(data);

            // Room ids only, without times, for example "12,34"; mDataType becomes LOCAL only when
            // local rows exist.
            String params = generateParamsFromBeanList(data, false);
            getRoomStatusFromServer(params);
            mDataType = DATA_TYPE_LOCAL;
        }
        // Set unconditionally; the list's empty view is shown only when the adapter has no rows,
        // so this affects the display only when the DB was empty.
        mEmptyView.setEmptyType(3);
        mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
    }

    private void getRoomStatusFromServer(String rids) {
        RequestManager.requestData(RequestBuilder.getShowStofridRequest(rids), new RequestManager.DataLoadListener() {
            @Override
            public void onCacheLoaded(String content) {
                onGetRoomStatusSuccess(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                onGetRoomStatusSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String errMsg) {
                L.i(TAG, "get room status fail. " + errMsg);
                UIHelper.toast(ShowHistoryActivity.this, error);
            }
        }, 504);
    }

    private void onGetRoomStatusSuccess(String content) {
        HashSet<String> onlines = ShowRoomLiveStatusQueryResultParser.parseResult(content);
        // Entries are only ever marked live, never cleared, and the list is refreshed only when at
        // least one room is online.
        if (onlines != null && onlines.size() > 0) {
            int size = onlines.size(), count = 0;
            for (ShowHistory history : mHistoryList) {
                if (onlines.contains("" + history.getRoomId())) {
                    history.setLiveStatus(true);
                    // Stops scanning once as many entries are marked as there are online ids; for
                    // example, with online ids {12, 34}, the loop ends right after the second
                    // match.
                    if (++count >= size) {
                        break;
                    }
                }
            }
            mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
        }
        L.i(TAG, "get room status success: " + content);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.nev_history_list) {
            loadData();
        } else if (viewId == R.id.iv_delete) {
            // The top icon toggles edit mode, and its image is swapped in the two mode methods
            // below.
            if (mAdapter.isEditMode()) {
                exitEditMode();
            } else {
                enterExitMode();
            }
        } else if (viewId == R.id.btn_delete) {
            onWantDelete();
        } else if (viewId == R.id.btn_clear) {
            onWantClear();
        }
    }

    private String TAG = "ShowHistoryActivity";

    private void enterExitMode() {
        mDeleteTopImageView.setImageResource(R.drawable.mshow_btn_edit_finish_selector);
        // The bottom delete bar appears only when there is something to delete. Its delete button
        // starts disabled until onSelectedChanged reports a selection.
        if (mHistoryList != null && mHistoryList.size() > 0) {
            mDeleteButton.setEnabled(false);
            mDeleteLayout.setVisibility(View.VISIBLE);
        }

        mAdapter.enterEditMode();
    }

    private void exitEditMode() {
        mDeleteTopImageView.setImageResource(R.drawable.mshow_btn_recyle_selector);
        mDeleteLayout.setVisibility(View.GONE);
        // Only the text is reset here; the enabled state is left to the next onSelectedChanged
        // call.
        mDeleteButton.setText(R.string.mshow_show_history_delete);

        mAdapter.exitEditMode();
    }

    private String generateParamsFromBeanList(List<ShowHistory> data, boolean hasTime) {
        StringBuilder sb = new StringBuilder();
        int size = data.size();
        for (int i = 0; i < size; ++i) {
            ShowHistory history = data.get(i);
            // A comma goes before every entry except the first, so no trailing separator is
            // produced.
            if (i > 0) {
                sb.append(",");
            }
            sb.append(history.getRoomId());
            if (hasTime) {
                sb.append(";").append(history.getLatestTime());
            }
        }
        return sb.toString();
    }

    private void deleteHistory(final HashSet<ShowHistory> set) {
        // Server-sourced rows are deleted on the server by PId; anything else is deleted
        // synchronously from the local DB.
        if (mDataType == DATA_TYPE_NETWORK) {
            Iterator iterator = set.iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                ShowHistory history = (ShowHistory) iterator.next();
                sb.append(history.getPId() + "" + ",");
            }
            // Drops the trailing comma, for example PIds 5 and 9 give "5,9" in HashSet order. Both
            // callers return early on an empty selection or list, so the builder is never empty
            // here.
            sb.deleteCharAt(sb.length() - 1);

            RequestManager.requestData(RequestBuilder.getShowRdremvRequest(sb.toString()), new RequestManager.DataLoadListener() {
                @Override
                public void onCacheLoaded(String content) {
                    onDeleteHistorySuccess(content, set, false);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    onDeleteHistorySuccess(content, set, false);
                }

                @Override
                public void onFailure(Throwable error, String errMsg) {
                    L.i(TAG, "delete show history FAIL");
                    UIHelper.toast(ShowHistoryActivity.this, error);
                }
            }, 504);
        } else {
            ShowHistory.deleteFromLocalDB(this, set);
            // Content is null on the local path; the isLocal flag below skips parsing it.
            onDeleteHistorySuccess(null, set, true);
        }
    }

    private void onDeleteHistorySuccess(String content, final HashSet<ShowHistory> set, boolean isLocal) {
        // On the server path, the rows leave the list only after the reply parses as success.
        boolean isSuccess = isLocal || ShowOperationResultParser.parseResult(content);
        if (isSuccess) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ShowHistory history = (ShowHistory) iterator.next();
                // Matching uses ShowHistory's equals, so only entries equal to a selected item are
                // removed.
                if (mHistoryList.contains(history)) {
                    mHistoryList.remove(history);
                }
            }

            // Once nothing is left, edit mode is closed so the delete bar does not linger over an
            // empty list.
            if (mHistoryList.size() == 0) {
                mEmptyView.setEmptyType(3);
                exitEditMode();
            }
            set.clear();
            // Clearing the set and reporting zero selected resets the delete button to its
            // disabled, unnumbered text.
            onSelectedChanged(0);
            mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
        } else {
            UIHelper.toast(ShowHistoryActivity.this, "删除失败");
        }
    }

    @Override
    public void onSelectedChanged(int selectedCount) {
        if (selectedCount > 0) {
            // The count fills the format string, so three selected items show as the numbered
            // delete label with 3.
            mDeleteButton.setText(String.format(getString(R.string.mshow_show_history_delete_with_num), selectedCount));
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setText(getString(R.string.mshow_show_history_delete));
            mDeleteButton.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(ShowHistory history) {
        Intent intent = new Intent(this, ShowRoomActivity.class);
        // The room id is passed under the "roomid" extra that ShowRoomActivity is started with.
        intent.putExtra("roomid", history.getRoomId());
        startActivity(intent);
    }

    /**
     * Created on the main thread with its no-argument constructor, so it is bound to the main
     * looper. Network callbacks post here to have the list view refreshed on the UI thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_LIST_VIEW:
                    // The delete icon is hidden whenever the list is empty, so edit mode cannot be
                    // entered with nothing to select.
                    if (mHistoryList != null && mHistoryList.size() > 0) {
                        mDeleteTopImageView.setVisibility(View.VISIBLE);
                    } else {
                        mDeleteTopImageView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void onWantDelete() {
        final HashSet<ShowHistory> selectItems = mAdapter.getSelectedItems();
        // With nothing selected, no dialog is shown.
        if (selectItems.size() == 0) {
            return;
        }
        DialogUtil.createCommonDialog(this,
                new DialogUtil.CustomDialogCallBack() {
                    @Override
                    public void OkClick() {
                        // The deletion runs only if the user confirms the dialog; cancel does
                        // nothing.
                        deleteHistory(selectItems);
                    }

                    @Override
                    public void CancelClick() {
                    }
                }, "温馨提示", "是否删除选中浏览记录", "是", "否").show();
    }

    private void onWantClear() {
        if (mHistoryList.size() == 0) {
            return;
        }
        DialogUtil.createCommonDialog(this,
                new DialogUtil.CustomDialogCallBack() {
                    @Override
                    public void OkClick() {
                        // A separate set is built so that onDeleteHistorySuccess can iterate it
                        // while removing the same items from mHistoryList.
                        HashSet<ShowHistory> set = new HashSet<ShowHistory>(mHistoryList);
                        deleteHistory(set);
                    }

                    @Override
                    public void CancelClick() {
                    }
                }, "温馨提示", "是否清除所有历史记录", "是", "否").show();
    }
}
