/*
 * Resets or changes the password through the bound mobile given in the "mobile" argument. Whether
 * the "user" argument is present picks the mode for both buttons. Without it, the code request and
 * the submit use the find-password calls and success goes to foundCallback. With it, they use the
 * change-password calls and the inherited changeCallback. Submit requires a code, a password of
 * 6–20 characters and a matching repeat.
 */
package com.zenlanor.platformsdk.fragment;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.PassportLibCallback;

/**
 * 通过绑定的手机修改密码: 发送验证码, 输入验证码和两次新密码 (参数 "title", "user", "mobile");
 * 没有 "user" (未登录, 由 ForgetPwdStep1 打开) 时为找回密码, 成功后回到登录页
 */
public class ForgetPwdStep2 extends BaseFragment {
	private EditText verifyEdit, pwdEdit1, pwdEdit2;
	private TextView verifyBtn;
	private TimeCount timer;
	private String mobile;
	private User user;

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
					showProgressDialog();
					if (user == null) {
						PassportLib.findPassword(mobile, code, pwd, foundCallback());
					} else {
						PassportLib.changePassword(user.getUid(), user.getDomain(), pwd, code, mobile, changeCallback());
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		mobile = getArguments().getString("mobile");
		// A null user, which is the case when ForgetPwdStep1 opens this screen, selects the
		// recovery path in both click handlers.
		user = (User) getArguments().getSerializable("user");
		((TextView) contentLayout.findViewById(R.id.modify_mobile)).setText(mobile);
		timer = new TimeCount(verifyBtn, getActivity());
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				if (user == null) {
					PassportLib.getMessageByFindPasword(mobile, smsCallback(timer));
				} else {
					PassportLib.getMessageByChangePasword(mobile, smsCallback(timer));
				}
			}
		});
	}

	/** 找回密码的结果: 成功时提示并回到登录页, 失败时提示 */
	private PassportLibCallback foundCallback() {
		return new PassportLibCallback() {
			@Override
			public void onSuccess() {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.passport_forget_pwd_success) + "，"
						+ getString(R.string.passport_forget_pwd_success_hint), Toast.LENGTH_LONG).show();
				// Pops every entry up to and including the one tagged ForgetPwdStep1.TAG, which
				// leaves LoginFragment on top when the flow began there.
				getFragmentManager().popBackStack(ForgetPwdStep1.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			@Override
			public void onFail(String errorMsg) {
				// Failure reuses onFail of a fresh changeCallback, so both modes report errors the
				// same way.
				changeCallback().onFail(errorMsg);
			}
		};
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
