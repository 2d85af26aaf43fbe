/*
 * Shows a fixed about page with the version name of the installed package and reports one page
 * view per creation. The back icon is its only control.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.PhoneUtils;

/**
 * 关于我们: the app and the version that runs.
 */
public class ShowAboutUsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mshow_act_about_us);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.tv_version);
        // Read once in onCreate, so the text always matches the package that is running.
        version.setText("版本 " + PhoneUtils.getCurrentAppVersionName(this));
        // Reported in onCreate rather than onResume, so coming back to this page from another
        // screen does not count again.
        EventReporter2.onPageStart(this, "关于我们", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
