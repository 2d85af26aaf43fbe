/*
 * Screen with two buttons: one opens the login dialog unless a user is already logged in, the
 * other logs out, and each action reports its outcome with a toast. onCreate runs its setup steps
 * in a fixed order, and startPage opens this screen through PageCtrl.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.UIHelper;

public class ShowDologinActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShowDologinActivity";
    public Handler mHandler = null;
	private Button bt_dologin, bt_dologout;

	private TextView tv_userinfo;

	protected Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_activity_login);
		mContext = this;
		mHandler = bindHandler();
		getExtras();
		// Views must be found before bindEvent attaches listeners to them.
		findViews();
		bindEvent();
		bindData();
	}

	void getExtras() {
	}

	void findViews() {
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		bt_dologin = (Button) findViewById(R.id.bt_dologin);
		bt_dologout = (Button) findViewById(R.id.bt_dologout);
	}

	void bindData() {
	}

	void bindEvent() {
		bt_dologin.setOnClickListener(this);
		bt_dologout.setOnClickListener(this);
	}

	Handler bindHandler() {
		return mHandler;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.bt_dologin) {
			if (PPUtil.isLogined()) {
				UIHelper.toast(mContext, "已经登录过了");
			} else {
				PPUtil.showLoginDialog(mContext);
			}
		} else if (id == R.id.bt_dologout) {
			// Logout is called and the success toast shown even when no user is logged in.
			PPUtil.logout();
			UIHelper.toast(mContext, "注销成功");
		}
	}

	public static void startPage(Context from, boolean finish) {
        // The finish flag is passed straight to PageCtrl.start, with no extras.
        PageCtrl.start(from, ShowDologinActivity.class, finish, null, null);
	}

}
