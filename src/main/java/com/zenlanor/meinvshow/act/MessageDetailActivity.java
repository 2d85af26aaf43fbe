/*
 * Shows the text passed in the MESSAGE_DETAIL_STRING extra, closes when the back image is tapped
 * and reports a page start event each time it resumes.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.EventReporter2;

public class MessageDetailActivity extends Activity implements View.OnClickListener{
    private TextView tvMsgDetail;
    private ImageView ivBack;
    /**
     * Intent extra key that senders must use for the detail text.
     */
    public static final String MESSAGE_DETAIL_STRING = "message_detail_string";

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_back){
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mshow_activity_message_detail);
        // Views are looked up first because initData writes into tvMsgDetail.
        initViews();
        initData();
    }
    void initViews(){
        ivBack = (ImageView) findViewById(R.id.btn_back);
        tvMsgDetail = (TextView) findViewById(R.id.msg_detail);
        ivBack.setOnClickListener(this);
    }
    void initData(){
        String pushDetail = getIntent().getStringExtra(MESSAGE_DETAIL_STRING);
        tvMsgDetail.setText(pushDetail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume, so the event repeats whenever the page comes back to the foreground.
        EventReporter2.onPageStart(this, "消息详情页", null);
    }
}
