/*
 * First step of password recovery when the user is not logged in. The entered account goes to
 * PassportLib.checkAccountBindMobile, and the mobile it reports picks the next screen: an empty
 * one leads to ForgetPwdFailed, a non-empty one to ForgetPwdStep2. Both screens get the same
 * Bundle with the step title and the mobile. The link offers the web page route instead.
 */
package com.zenlanor.platformsdk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.callback.MessageCallback;
import com.zenlanor.platformsdk.net.NetUrl;

/**
 * 忘记密码 (未登录): 输入账号, 查询绑定的手机; 已绑定时到 ForgetPwdStep2 用短信重设密码, 未绑定时到 ForgetPwdFailed
 */
public class ForgetPwdStep1 extends BaseFragment {
	/**
	 * Tag under which LoginFragment starts this step. After a successful recovery, ForgetPwdStep2
	 * pops the back stack inclusively to this tag.
	 */
	public static final String TAG = "forgetpwd1";
	private EditText accountEdit;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_forget_pwd_step1);
		accountEdit = (EditText) contentLayout.findViewById(R.id.forget_pwd_account);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText(getString(R.string.passport_forget_pwd_step1));
		setSubmitButton("下一步", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String account = accountEdit.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					showFailedNotice("账号不能为空");
				} else {
					showProgressDialog();
					PassportLib.checkAccountBindMobile(account, new MessageCallback() {
						@Override
						public void onSuccess(String mobile) {
							// Each callback returns early once the inherited canceled flag is set,
							// so a late answer neither closes the dialog nor opens a fragment.
							if (canceled) {
								return;
							}
							closeProgressDialog();
							Bundle bundle = new Bundle();
							bundle.putString("title", getString(R.string.passport_forget_pwd_step1));
							bundle.putString("mobile", mobile);
							if (TextUtils.isEmpty(mobile)) {
								newFragmentlistener.startNewFragment(ForgetPwdFailed.class, "forgetPwdFailed", true, bundle);
							} else {
								newFragmentlistener.startNewFragment(ForgetPwdStep2.class, "forgetpwd2", true, bundle);
							}
						}

						@Override
						public void onFail(String errorMsg) {
							if (canceled) {
								return;
							}
							closeProgressDialog();
							showFailedNotice(errorMsg);
						}
					});
				}
			}
		});
	}

	@Override
	protected void initData() {
		contentLayout.findViewById(R.id.forget_pwd_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NetUrl.forgetPasswordPage())));
			}
		});
	}
}
