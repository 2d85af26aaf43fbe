/*
 * Hosts the shop home screen. On first creation it places a ShowShopHomeFragment in the
 * simple_fragment container, and it reports a page start on every resume. Other code opens it
 * through startPage, which hands off to PageCtrl.
 */
package com.zenlanor.meinvshow.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.fragment.ShowShopHomeFragment;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.util.EventReporter2;

public class ShowShopActivity extends CornerMenuBaseActivity implements View.OnClickListener {

  private static final String TAG = "ShowShopActivity";

  protected Context mContext = null;
  public Handler mHandler = null;

  private static final int MSG_DATA_REFRESH_SUCCESS = 1;
  private static final int MSG_DATA_REFRESH_FAIL = 2;
  private static final int MSG_DATA_LOAD_SUCCESS = 3;
  private static final int MSG_DATA_LOAD_FAIL = 4;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mshow_activity_shop);
    // After a configuration change the fragment manager restores the fragment itself, so adding it
    // only without saved state keeps a single copy in the container.
    if (savedInstanceState == null) {
      Fragment newFragment = ShowShopHomeFragment.newInstance();
      getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, newFragment).commit();
    }
  }

  void getExtras() {
  }

  void findViews() {
  }

  void bindData() {
  }

  void bindEvent() {
  }

  Handler bindHandler() {
    return new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_DATA_REFRESH_SUCCESS:
            break;

          case MSG_DATA_REFRESH_FAIL:
            break;

          case MSG_DATA_LOAD_SUCCESS:
            break;

          case MSG_DATA_LOAD_FAIL:

            break;
          default:
            break;
        }
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The page name is reported each time the screen returns to the foreground, not only when it
    // is created.
    EventReporter2.onPageStart(this, "商城列表", null);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // A tap on the bt_dologin view opens the login page; other ids are ignored.
    if (id == R.id.bt_dologin) {
      ShowDologinActivity.startPage(mContext, false);

    }
  }

  /**
   * Delegates to PageCtrl with no extras and passes singleTop through unchanged.
   */
  public static void startPage(Context against, boolean singleTop) {
    PageCtrl.start(against, ShowShopActivity.class, singleTop, null, null);
  }

}
