/*
 * Lets the user bind an email to the account. The title bar's bind button hides the keyboard,
 * trims the input and checks it against a pattern. A valid address is sent through
 * PassportLib.bindEmail with the uid and domain of the User passed in the arguments. The result is
 * handled by changeCallback, which returns to the user center on success.
 */
package com.zenlanor.platformsdk.fragment;

import android.view.View;
import android.widget.EditText;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.User;

/**
 * 绑定邮箱 (参数 "user")
 */
public class BindEmailStep1 extends BaseFragment {
	private EditText emailEdit;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_bind_email_step1);
		emailEdit = (EditText) contentLayout.findViewById(R.id.email_address);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText("绑定邮箱");
		setSubmitButton("绑定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String email = emailEdit.getText().toString().trim();
				if (!email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
					showFailedNotice("邮箱格式不正确");
				} else {
					// The arguments must carry a User under "user". It is read only after the
					// input passes the format check.
					User user = (User) getArguments().getSerializable("user");
					showProgressDialog();
					PassportLib.bindEmail(user.getUid(), user.getDomain(), email, changeCallback());
				}
			}
		});
	}

	@Override
	protected void initData() {
	}
}
