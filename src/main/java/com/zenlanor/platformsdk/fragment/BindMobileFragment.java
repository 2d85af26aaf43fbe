/*
 * Binds a new mobile number to the account passed in the "user" argument, in two steps. The code
 * button checks the number's format, asks PassportLib to text a code to it and hands the shared
 * TimeCount to smsCallback. The submit button then sends the user's uid and domain, the number and
 * the entered code to PassportLib.bindMobile. initData creates the timer and onDestroy cancels it.
 */
package com.zenlanor.platformsdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.utils.Utils;

/**
 * 绑定手机: 向新手机发送验证码, 输入后绑定 (参数 "user")
 */
public class BindMobileFragment extends BaseFragment {
	private EditText mobileEdit, verifyEdit;
	private TextView verifyBtn;
	private TimeCount timer;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_bind_mobile);
		mobileEdit = (EditText) contentLayout.findViewById(R.id.bind_mobile);
		verifyEdit = (EditText) contentLayout.findViewById(R.id.bind_mobile_verify);
		verifyBtn = (TextView) contentLayout.findViewById(R.id.sms_verify_btn);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText("绑定手机");
		setSubmitButton("绑定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String code = verifyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					showFailedNotice("验证码不能为空");
				} else {
					// The "user" argument and the mobile field are both read at submit time, so
					// the number bound is whatever the field holds now, even if it was edited
					// after the code was requested.
					User user = (User) getArguments().getSerializable("user");
					showProgressDialog();
					PassportLib.bindMobile(user.getUid(), user.getDomain(), mobileEdit.getText().toString().trim(),
							code, changeCallback());
				}
			}
		});
	}

	@Override
	protected void initData() {
		timer = new TimeCount(verifyBtn, getActivity());
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String mobile = mobileEdit.getText().toString().trim();
				if (!Utils.isMobileNO(mobile)) {
					showFailedNotice("手机号格式不正确");
				} else {
					showProgressDialog();
					PassportLib.getMessageByBindMobile(mobile, smsCallback(timer));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// timer is null only if initData never ran. Cancelling stops pending ticks from changing
		// verifyBtn once the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
