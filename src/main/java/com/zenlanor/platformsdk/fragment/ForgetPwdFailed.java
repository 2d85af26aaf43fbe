/*
 * Shown when the account entered in ForgetPwdStep1 has no bound mobile. The title comes from the
 * "title" argument, and the link opens NetUrl.forgetPasswordPage() in another app through an
 * ACTION_VIEW intent.
 */
package com.zenlanor.platformsdk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.net.NetUrl;

/**
 * 账号未绑定手机, 无法用手机修改密码: 提示并链接到找回密码的网页 (参数 "title")
 */
public class ForgetPwdFailed extends BaseFragment {

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_forget_pwd_failed);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText(getArguments().getString("title"));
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
