/*
 * Feedback screen listing QQ contacts and phone numbers from ShowConfig, under the corner menu
 * inherited from CornerMenuBaseActivity. Each QQ row stores its number as the icon's tag and uses
 * this activity as click listener, so onClick can start a chat from the tag alone. Each row also
 * starts an online-state query; its QQStatusListener later recolours that same icon, orange when
 * the contact is online and gray otherwise. Phone rows only display the number.
 */
package com.zenlanor.meinvshow.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.ShowConfig;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowFeedbackActivity extends CornerMenuBaseActivity {

    private static final String TAG = "ShowFeedbackActivity";

    private WPA mWpa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView also makes the base class add its hidden corner menu.
        setContentView(R.layout.mshow_act_show_feedback);
        findViewById(R.id.iv_back).setOnClickListener(this);
        LinearLayout mQQLayout = (LinearLayout) findViewById(R.id.vQQ);
        LinearLayout mPhoneLayout = (LinearLayout) findViewById(R.id.vPhone);

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // One WPA instance serves both the online-state queries and the conversations started from
        // onClick.
        mWpa = new WPA(this, tencent.getQQToken());
        View v;

        View activityView = View.inflate(this, R.layout.mshow_act_show_feedback_qq_item, null);
        ((TextView) activityView.findViewById(R.id.tvContactTitle)).setText("活动客服:");
        ImageView activityImageView = (ImageView) activityView.findViewById(R.id.btn_qq);
        activityImageView.setTag("1234567890");
        activityImageView.setOnClickListener(this);
        mWpa.getWPAUserOnlineState("1234567890", new QQStatusListener(activityImageView, "1234567890"));
        mQQLayout.addView(activityView);

        ArrayList<String> feedbackQQ = ShowConfig.getFeedbackQQ();
        // Rows are numbered from i + 1, so the second configured number gets title number 2. An
        // empty list adds no QQ rows beyond the fixed one above.
        for (int i = 0, c = feedbackQQ.size(); i < c; ++i) {
            final String qq = feedbackQQ.get(i);
            v = View.inflate(this, R.layout.mshow_act_show_feedback_qq_item, null);
            ((TextView) v.findViewById(R.id.tvContactTitle)).setText("客户服务" + (i + 1) + ":");
            ImageView imageView = (ImageView) v.findViewById(R.id.btn_qq);
            imageView.setTag(qq);
            imageView.setOnClickListener(this);
            mWpa.getWPAUserOnlineState(qq, new QQStatusListener(imageView, qq));
            mQQLayout.addView(v);
        }

        ArrayList<String> feedbackPhone = ShowConfig.getFeedbackPhone();
        for (int i = 0, c = feedbackPhone.size(); i < c; ++i) {
            String phone = feedbackPhone.get(i);
            // Phone rows get no tag or listener, so tapping them does nothing.
            v = View.inflate(this, R.layout.mshow_act_show_feedback_phone_item, null);
            ((TextView) v.findViewById(R.id.tvContactTitle)).setText("客户服务" + (i + 1) + ":");
            ((TextView) v.findViewById(R.id.tv_phone)).setText(phone);
            mPhoneLayout.addView(v);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter2.onPageStart(this, "用户反馈", null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else {
            // Any view other than back reaches here. A view without a tag gives null, which
            // isEmpty treats as empty, so the click is ignored.
            String qq = (String) v.getTag();
            if (!TextUtils.isEmpty(qq)) {
                int errorCode = mWpa.startWPAConversation(this, qq, "");
                // A non-zero return means the conversation could not be started; it is only
                // logged.
                if (errorCode != 0) {
                    L.i(TAG, "start conversation fail. " + errorCode);
                }
            }
        }

    }

    /**
     * Holds the icon of one row, so the asynchronous online result updates the right view.
     */
    private class QQStatusListener implements IUiListener {

        private ImageView imageView;

        private String mQQ;

        public QQStatusListener(ImageView imageView, String qq) {
            this.imageView = imageView;
            mQQ = qq;
        }

        @Override
        public void onComplete(Object o) {
            try {
                JSONObject jsonObject = new JSONObject(o.toString());
                int onlineStatus = jsonObject.getInt("online");
                // Only an online value of exactly 1 counts as available; e.g. 0 or 2 leaves the
                // icon gray.
                boolean availabel = onlineStatus == 1;
                imageView.setImageResource(availabel ? R.drawable.mshow_icon_call_qq_orange : R.drawable.mshow_icon_call_qq_gray);
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed falls back to the cancel path, which sets the gray
                // icon and logs the query.
                onCancel();
            }

        }

        @Override
        public void onError(UiError uiError) {
            imageView.setImageResource(R.drawable.mshow_icon_call_qq_gray);
            L.i(TAG, "Query " + mQQ + " ERROR. " + uiError.errorCode + ", " + uiError.errorMessage + ", " + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            imageView.setImageResource(R.drawable.mshow_icon_call_qq_gray);
            L.i(TAG, "Query " + mQQ + " cancel");
        }
    }

}
