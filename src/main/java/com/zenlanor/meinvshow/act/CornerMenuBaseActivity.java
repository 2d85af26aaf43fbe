/*
 * Base activity that lays a CornerMenu over every subclass screen and fills it with one of two
 * item sets, chosen by login state. The menu is created in onContentChanged, so it exists only
 * after a subclass calls setContentView, and every helper that touches mCornerMenu depends on that
 * order. mLogin records which item set was built; onResume compares it with the current login
 * state and rebuilds the menu when they differ. A successful login started from the menu rebuilds
 * it at once. Item clicks open the item's target activity, except the login item, which starts
 * passport authentication with this activity as the callback.
 */
package com.zenlanor.meinvshow.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.view.CornerMenu;

import java.util.ArrayList;

public class CornerMenuBaseActivity extends FragmentActivity implements CornerMenu.CornerMenuItemClickListener, PPUtil.LoginCallback, View.OnClickListener {

    private CornerMenu mCornerMenu;
    protected Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Full-size layout anchored bottom-right and added to the decor view, which is cast to
        // FrameLayout, so the menu sits above the activity's content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mCornerMenu = new CornerMenu(this);
        ((FrameLayout) getWindow().getDecorView()).addView(mCornerMenu, lp);

        // Items and the listener are set before hiding, so each subclass decides when to call
        // showCornerMenu.
        initCornerMenu();
        mCornerMenu.setMenuItemClickListener(this);
        hideCornerMenu();
    }

    protected void initCornerMenu() {
        if (PPUtil.isLogined()) {
            initCornerMenuForLogin();
        } else {
            initCornerMenuForNoLogin();
        }
    }

    private boolean mLogin;
    private void initCornerMenuForLogin() {
        // Set first so onResume can later tell whether the login state has changed since this item
        // set was built.
        mLogin = true;
        ArrayList<CornerMenu.CornerMenuItem> items = new ArrayList<>();
        items.add(new CornerMenu.CornerMenuItem("充值", R.drawable.mshow_corner_menu_rechange_selector,
                7, 4));
        items.add(new CornerMenu.CornerMenuItem("历史", R.drawable.mshow_corner_menu_history_selector,
                2, 4));
        items.add(new CornerMenu.CornerMenuItem("反馈", R.drawable.mshow_corner_menu_feedback_selector,
                5, 4));
        items.add(new CornerMenu.CornerMenuItem("我的", R.drawable.mshow_corner_menu_my_selector,
                4, 3));
        items.add(new CornerMenu.CornerMenuItem("关注", R.drawable.mshow_corner_menu_subscrib_selector,
                3, 3));
        items.add(new CornerMenu.CornerMenuItem("商城", R.drawable.mshow_corner_menu_shop_selector,
                8, 3));
        mCornerMenu.setMenuItemForTwoLines(items);
    }

    private void initCornerMenuForNoLogin() {
        mLogin = false;
        ArrayList<CornerMenu.CornerMenuItem> items = new ArrayList<>();
        items.add(new CornerMenu.CornerMenuItem("历史", R.drawable.mshow_corner_menu_history_selector,
                2, 4));
        items.add(new CornerMenu.CornerMenuItem("反馈", R.drawable.mshow_corner_menu_feedback_selector,
                5, 4));
        items.add(new CornerMenu.CornerMenuItem("我的", R.drawable.mshow_corner_menu_my_selector,
                4, 4));
        items.add(new CornerMenu.CornerMenuItem("登录", R.drawable.mshow_corner_menu_login_selector,
                11, 3));
        mCornerMenu.setMenuItemForTwoLines(items);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds only when the state has changed, e.g. after a login or logout on another screen
        // while this one was paused.
        if (PPUtil.isLogined() != mLogin) {
            initCornerMenu();
        }
    }

    @Override
    public void onMenuItemClick(CornerMenu.CornerMenuItem item) {
        // Reports a BI event named after the item title for every click, the login item included.
        ShowBIHelper.addEvent("3级Tab" + item.getTitle().toString());
        // 11: 登录菜单项
        if (item.getMenuID() == 11) {
            PPUtil.passportAuth(this, this);
        } else {
            // Every item other than the login one must supply a target activity class through
            // getTarget.
            Intent intent = new Intent(this, item.getTarget());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLoginSuccess(PPUserBean ppUserBean) {
        UIHelper.toast(CornerMenuBaseActivity.this, "登录成功");
        // Rebuilds at once instead of waiting for onResume; this also updates mLogin, so the next
        // onResume sees no change.
        initCornerMenuForLogin();
    }

    @Override
    public void onLoginFail(String msg) {
        UIHelper.toast(CornerMenuBaseActivity.this, "登录失败");
    }

    @Override
    public void onCancel() {

    }

    protected boolean isCornerMenuShown() {
        // View.isShown is true only if this view and all its ancestors are visible.
        return mCornerMenu.isShown();
    }

    protected void hideCornerMenu() {
        mCornerMenu.setVisibility(View.GONE);
    }

    protected void showCornerMenu() {
        mCornerMenu.setVisibility(View.VISIBLE);
    }

    protected void collapseCornerMenu() {
        mCornerMenu.collapseAllMenu();
    }

    protected boolean isCornerMenuExpand() {
        return mCornerMenu.isExpand();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded menu; only a second press reaches the default back
        // handling.
        if (mCornerMenu.isExpand()) {
            mCornerMenu.collapseAllMenu();
        } else {
            super.onBackPressed();
        }
    }

    protected void notifyCornerMenuForLogoff() {

    }

    public void setBGBitmap(CornerMenu.BGBitmap bgBitmap) {
        mCornerMenu.setBGBitmap(bgBitmap);
    }

}
