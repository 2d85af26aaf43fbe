package com.zenlanor.platformsdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.User;

/**
 * 通过绑定的手机修改密码: 发送验证码, 输入验证码和两次新密码 (参数 "title", "user", "mobile")
 */
public class ForgetPwdStep2 extends BaseFragment {
	private EditText verifyEdit, pwdEdit1, pwdEdit2;
	private TextView verifyBtn;
	private TimeCount timer;
	private String mobile;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_forget_pwd_step2);
		verifyEdit = (EditText) contentLayout.findViewById(R.id.verify_code);
		pwdEdit1 = (EditText) contentLayout.findViewById(R.id.modify_pwd1);
		pwdEdit2 = (EditText) contentLayout.findViewById(R.id.modify_pwd2);
		verifyBtn = (TextView) contentLayout.findViewById(R.id.sms_verify_btn);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText(getArguments().getString("title"));
		setSubmitButton("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String code = verifyEdit.getText().toString().trim();
				String pwd = pwdEdit1.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					showFailedNotice("验证码不能为空");
				} else if (pwd.length() < 6 || pwd.length() > 20) {
					showFailedNotice("密码格式不正确，6-20位");
				} else if (!pwd.equals(pwdEdit2.getText().toString().trim())) {
					showFailedNotice("两次输入的密码不一致");
				} else {
					User user = (User) getArguments().getSerializable("user");
					showProgressDialog();
					PassportLib.changePassword(user.getUid(), user.getDomain(), pwd, code, mobile, changeCallback());
				}
			}
		});
	}

	@Override
	protected void initData() {
		mobile = getArguments().getString("mobile");
		((TextView) contentLayout.findViewById(R.id.modify_mobile)).setText(mobile);
		timer = new TimeCount(verifyBtn, getActivity());
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				PassportLib.getMessageByChangePasword(mobile, smsCallback(timer));
			}
		});
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
