/*
 * Unbinds the mobile of the account in the "user" argument. The code button asks PassportLib to
 * text a code for that uid and domain and hands the shared TimeCount to smsCallback. The submit
 * button sends the uid, the domain, the user's stored mobile and the entered code to
 * PassportLib.unbindMobile. The number is never typed; it comes from the User object.
 */
package com.zenlanor.platformsdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.User;

/**
 * 已绑定的手机: 向该手机发送验证码, 输入后解除绑定 (参数 "user")
 */
public class ModifyMobileStep1 extends BaseFragment {
	private EditText verifyEdit;
	private TextView verifyBtn;
	private TimeCount timer;
	/**
	 * Set in initData and read by both click handlers, so they rely on initData having run.
	 */
	private User user;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_modify_mobile_step1);
		verifyEdit = (EditText) contentLayout.findViewById(R.id.modify_mobile_verify);
		verifyBtn = (TextView) contentLayout.findViewById(R.id.sms_verify_btn);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText("解绑手机");
		setSubmitButton("解绑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String code = verifyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					showFailedNotice("验证码不能为空");
				} else {
					showProgressDialog();
					PassportLib.unbindMobile(user.getUid(), user.getDomain(), user.getMobile(), code, changeCallback());
				}
			}
		});
	}

	@Override
	protected void initData() {
		user = (User) getArguments().getSerializable("user");
		((TextView) contentLayout.findViewById(R.id.modify_mobile)).setText(user.getMobile());
		timer = new TimeCount(verifyBtn, getActivity());
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				PassportLib.getMessageByUnbindMobile(user.getUid(), user.getDomain(), smsCallback(timer));
			}
		});
	}

	@Override
	public void onDestroy() {
		// Stops the countdown so it no longer updates verifyBtn after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
