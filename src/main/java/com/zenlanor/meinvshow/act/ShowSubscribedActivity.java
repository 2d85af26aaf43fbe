/*
 * Lists the anchors the logged-in user follows and lets the user unfollow them. loadData first
 * makes sure a user is logged in and then fetches the list. onLoadDataSuccess replaces
 * mSubscribeList, which the adapter shares, and posts to mHandler, which toggles the delete button
 * and redraws the list. The delete button switches the adapter in and out of edit mode, where a
 * cancel request opens a confirmation dialog. A confirmed unfollow removes the row, broadcasts the
 * master id and deletes its push tag.
 */
package com.zenlanor.meinvshow.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.PushInit;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.adapter.ShowSubscribeAnchorListAdapter;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowMySubBean;
import com.zenlanor.meinvshow.chat.ShowPublicTools;
import com.zenlanor.meinvshow.parser.ShowMySubListParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.NormalEmptyView;
import com.zenlanor.meinvshow.view.XListView;

import java.util.ArrayList;

/**
 * 我的关注列表
 */

public class ShowSubscribedActivity extends CornerMenuBaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener,
        ShowSubscribeAnchorListAdapter.OnWantCancelSubscribeListener {

    /**
     * Action of the broadcast sent after an unfollow succeeds; the master id travels under
     * ACTION_EXTRA_KEY_MASTER_ID.
     */
    public static final String ACTION_SHOW_EVENT_CANCEL_SUBSCRIBE = "ACTION_SHOW_SUBSCRIBE";

    public static final String ACTION_EXTRA_KEY_MASTER_ID = "action_extra_key_master_id";

    private static final int MSG_NOTIFY_LIST_VIEW = 1;

    private static final int MSG_NOTIFY_LIST_VIEW_WITH_FAIL = -1;

    private XListView mListView;

    private ShowSubscribeAnchorListAdapter mAdapter;

    private ArrayList<ShowMySubBean> mSubscribeList;

    private ImageView mDeleteTopImageView;

    private NormalEmptyView mEmptyView;

    /**
     * Built during activity construction, so it binds to the main thread's looper and the view
     * updates posted from request callbacks run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
          switch (msg.what) {
            case MSG_NOTIFY_LIST_VIEW:
              // An empty list hides the delete button and shows empty type 3, so edit mode cannot
              // be entered when there is nothing to delete.
              if (mSubscribeList.size() == 0) {
                mDeleteTopImageView.setVisibility(View.GONE);
                mEmptyView.setEmptyType(3);
              } else {
                mDeleteTopImageView.setVisibility(View.VISIBLE);
              }
              mListView.stopRefresh();
              mAdapter.notifyDataSetChanged();
              break;
            // Failure only stops the refresh and redraws; onFailure has already set empty type 2.
            case MSG_NOTIFY_LIST_VIEW_WITH_FAIL:
              mListView.stopRefresh();
              mAdapter.notifyDataSetChanged();
            default:
              break;
          }
        };
      };

      @Override
      protected void onResume() {
        super.onResume();
        EventReporter2.onPageStart(this, "关注的主播", null);
      }
 
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mshow_act_show_subscribed);

    findViewById(R.id.iv_back).setOnClickListener(this);
    mListView = (XListView) findViewById(R.id.xlv);
    mEmptyView = (NormalEmptyView) findViewById(R.id.nev_subscribe_list);
    mEmptyView.setOnClickListener(this);
    mEmptyView.setEmptyRes(R.string.mshow_subscribe_list_empty_text);
    // Starts as type 3 with the subscribe-empty text; loadData switches it to type 1 once a
    // request begins.
    mEmptyView.setEmptyType(3);
    mListView.setEmptyView(mEmptyView);
    mListView.disallowPullLoadView();// 不允许加载更多
    mListView.setPullRefreshEnable(true);
    mListView.setXListViewListener(this);
    mDeleteTopImageView = (ImageView) findViewById(R.id.iv_delete);
    mDeleteTopImageView.setOnClickListener(this);
    mSubscribeList = new ArrayList<ShowMySubBean>();
    mAdapter = new ShowSubscribeAnchorListAdapter(ShowSubscribedActivity.this, mSubscribeList);
    mAdapter.setOnWantCancelSubscribeListener(this);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
    loadData();
  }

  /** load data */
  private void loadData() {
    // No request is made without a login. A successful login calls loadData again, so the list
    // loads without another tap, while cancel leaves the screen as it is.
    if (!PPUtil.isLogined()) {
      PPUtil.showLoginDialog(this, new PPUtil.LoginCallback() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onLoginSuccess(PPUserBean userBean) {
          // This second call takes the request branch only if isLogined now returns true.
          loadData();
        }

        @Override
        public void onLoginFail(String errorReason) {
          UIHelper.toast(ShowSubscribedActivity.this, errorReason);
        }
      });
    } else {
      mEmptyView.setEmptyType(1);
      Request req = RequestBuilder.getMySubscribedRequest(1, 10000);
      RequestManager.requestData(req, new RequestManager.DataLoadListener() {

        @Override
        public void onCacheLoaded(String data) {
          onLoadDataSuccess(data);
        }

        @Override
        public void onSuccess(int statusCode, String data) {
          onLoadDataSuccess(data);
        }

        @Override
        public void onFailure(Throwable error, String msg) {
          // The empty view type is changed before the handler message goes out, so the redraw
          // shows the failure state.
          mEmptyView.setEmptyType(2);
          mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW_WITH_FAIL);
          UIHelper.toast(ShowSubscribedActivity.this, error);
        }
      }, 504);

    }
  }

  private void onLoadDataSuccess(String data) {
    ArrayList<ShowMySubBean> result = ShowMySubListParser.parseToData(data);
    // Clearing before adding means a null or empty parse result empties the list, whereas a failed
    // request keeps the old rows.
    mSubscribeList.clear();
    if (result != null && result.size() > 0) {
      mSubscribeList.addAll(result);
    }
    // Records the time of this load on the list view for cached and network results alike.
    mListView.setCacheTime(System.currentTimeMillis());
    mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
  }

  /**
   * 进入编辑模式
   */
  private void enterExitMode() {
    mDeleteTopImageView.setImageResource(R.drawable.mshow_btn_edit_finish_selector);
    mAdapter.enterEditMode();
  }

  /**
   * 退出编辑模式
   */
  private void exitEditMode() {
    mDeleteTopImageView.setImageResource(R.drawable.mshow_btn_recyle_selector);
    mAdapter.exitEditMode();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_back) {
      finish();
    } else if (id == R.id.nev_subscribe_list) {
      loadData();
    } else if (id == R.id.iv_delete) {
      // One button both enters and leaves edit mode, and its image swaps to match the mode.
      if (mAdapter.isEditMode()) {
        exitEditMode();// 退出编辑模式
      } else {
        enterExitMode();
      }
    }
  }

  /** 列表点击后，进入秀场 */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // XListView counts its header views in position, so they are subtracted to index
    // mSubscribeList; with one header, position 1 maps to item 0.
    ShowMySubBean item = mSubscribeList.get(position - mListView.getHeaderViewsCount());
    Intent intent = new Intent(this, ShowRoomActivity.class);
    intent.putExtra("roomid", item.liveRoomId);
    startActivity(intent);
  }

  @Override
  public void onRefresh(XListView xListView) {
    loadData();
  }

  @Override
  public void onLoadMore(XListView xListView) {
  }

  @Override
  public void onWantCancelSubscribe(final ShowMySubBean bean, final int position) {
    // Nothing is sent until the user confirms with "是"; the cancel callback does nothing further.
    DialogUtil.createCommonDialog(this, new DialogUtil.CustomDialogCallBack() {
      @Override
      public void OkClick() {// 取消关注
        ShowBIHelper.beginSetEvent("主播取消订阅").addParam("具体主播ID", bean.masterId).end();
        // Only a success reply updates the list; a failure reply is ignored and the row stays.
        ShowPublicTools.subscribeMaster(true, ShowSubscribedActivity.this, bean.masterId, new ShowPublicTools.SubscribeMasterListener() {
          @Override
          public void onSubscribeMasterSuccess(String successMsg) {
            notifyCancelSubscribeSuccess(bean);
          }

          @Override
          public void onSubscribeMasterFail(String failMsg) {
          }
        });
      }

      @Override
      public void CancelClick() {
      }
    }, "温馨提示", "是否取消对" + bean.nickName + "的关注", "是", "否").show();
  }

  /**
   * 取消关注成功
   * @param bean 被取消的实体
   */
  protected final void notifyCancelSubscribeSuccess(ShowMySubBean bean) {
    // ArrayList.remove(Object) drops the first element equal to bean, so the right row goes even
    // if positions shifted while the dialog was open.
    mSubscribeList.remove(bean);
    // When the last row goes, edit mode is reset as well, restoring the button image and the
    // adapter state before the handler hides the button.
    if (mSubscribeList.size() == 0) {
      mEmptyView.setEmptyType(3);
      exitEditMode();
    }
    mHandler.sendEmptyMessage(MSG_NOTIFY_LIST_VIEW);
    // Announces the unfollow together with the master id to any receiver of this action.
    Intent intent = new Intent(ACTION_SHOW_EVENT_CANCEL_SUBSCRIBE);
    intent.putExtra(ACTION_EXTRA_KEY_MASTER_ID, bean.masterId);
    sendBroadcast(intent);
    // Also asks PushInit to delete the push tag for this master id.
    PushInit.deleteTag(1, bean.masterId);
  }

}
