/*
 * Exchange form. onCreate shows the balances of the locally stored show user. The button sends the
 * typed bean amount to the server, and on success the user in the reply replaces the stored one
 * and both balances are redrawn. Only the emptiness of the input and the network are checked here;
 * the amount goes out as text, unvalidated, and the server decides. The messages shown prefer the
 * server's msg over the built-in texts.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.util.CheckNetWorkStatus;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.parser.ShowCommonParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.UIHelper;

/**
 * 乐豆兑换: the user's beans (乐豆) are exchanged for coins (乐币) through doExchange.action; the
 * user in the reply, with both new balances, is shown and stored.
 */
public class ShowLeDouRechargeActivity extends Activity implements View.OnClickListener {
    /**
     * Shows the bean balance, jindou.
     */
    private TextView mHaveLeDouText;
    /**
     * Shows the coin balance, jinbi, although its view id says ledou.
     */
    private TextView mLeBiText;
    private EditText mLeDouEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mshow_act_ledou_recharge);
        mHaveLeDouText = (TextView) findViewById(R.id.tv_have_ledou_count);
        mLeBiText = (TextView) findViewById(R.id.tv_ledou_count);
        mLeDouEdit = (EditText) findViewById(R.id.et_ledou_count);
        findViewById(R.id.tv_exchange).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        bindUser(UserDBUtil.getLoginShowUser());
        EventReporter2.onPageStart(this, "乐豆兑换", null);
    }

    private void bindUser(ShowUserBean user) {
        // A missing user or an empty field shows 0; for example, a signed-out user sees 我的乐豆：0 and
        // 我的乐币：0.
        String jindou = user == null || TextUtils.isEmpty(user.getJindou()) ? "0" : user.getJindou();
        String jinbi = user == null || TextUtils.isEmpty(user.getJinbi()) ? "0" : user.getJinbi();
        mHaveLeDouText.setText("我的乐豆：" + jindou);
        mLeBiText.setText("我的乐币：" + jinbi);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_exchange) {
            // trim makes an input of spaces only count as empty, so it is refused with a prompt.
            exchange(mLeDouEdit.getText().toString().trim());
        }
    }

    private void exchange(String douNum) {
        if (TextUtils.isEmpty(douNum)) {
            UIHelper.toast(this, "请输入兑换的乐豆数");
        } else if (!CheckNetWorkStatus.isNetworkAvailable(this)) {
            UIHelper.toast(this, R.string.mshow_no_net);
        } else {
            RequestManager.requestData(RequestBuilder.getShowLeDou_exchangeRequest(douNum), new RequestManager.DataLoadListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    ShowCommonParser parser = new ShowCommonParser(content);
                    if (parser.isSucc()) {
                        // A success reply without a user keeps the old balances, both on screen
                        // and in the database.
                        if (parser.showUserBean != null) {
                            // Stored before the screen is bound, so other screens that read the
                            // stored user also see the new balances.
                            UserDBUtil.addOrReplaceShowUser(parser.showUserBean);
                            bindUser(parser.showUserBean);
                        }
                        // The field is cleared only on success, so after a failure the same amount
                        // can be sent again.
                        mLeDouEdit.setText("");
                        UIHelper.toast(ShowLeDouRechargeActivity.this, TextUtils.isEmpty(parser.getMsg()) ? "兑换成功" : parser.getMsg());
                    } else {
                        UIHelper.toast(ShowLeDouRechargeActivity.this, TextUtils.isEmpty(parser.getMsg()) ? "兑换失败" : parser.getMsg());
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A transport failure leaves the input and the balances unchanged.
                    UIHelper.toast(ShowLeDouRechargeActivity.this, error);
                }

                @Override
                public void onCacheLoaded(String content) {
                }
            }, 504);
        }
    }
}
