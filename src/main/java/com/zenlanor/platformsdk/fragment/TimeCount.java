/*
 * A 60-second countdown for the SMS code buttons, with one tick per second.
 */
package com.zenlanor.platformsdk.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zenlanor.platformsdk.R;

/**
 * 短信验证码按钮的倒计时: 60秒内不可点, 显示剩余秒数, 结束后恢复
 */
public class TimeCount extends CountDownTimer {
	private TextView button;
	private Activity activity;

	public TimeCount(TextView button, Activity activity) {
		super(60 * 1000, 1000);
		this.button = button;
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division truncates, so 59400 ms left shows as 59.
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		// The activity is kept only to read the button's normal label from resources.
		button.setText(activity.getString(R.string.passport_sms_verify_text));
	}
}
