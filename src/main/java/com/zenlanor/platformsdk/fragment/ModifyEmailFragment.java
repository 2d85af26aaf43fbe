/*
 * Shows the email of the account in the "user" argument. When the button is tapped, it asks
 * PassportLib.unBindEmail to remove that email using the user's uid and domain, and the result
 * goes to the inherited changeCallback.
 */
package com.zenlanor.platformsdk.fragment;

import android.view.View;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.User;

/**
 * 已绑定的邮箱, 可解除绑定 (参数 "user")
 */
public class ModifyEmailFragment extends BaseFragment {

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_modify_email);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText("邮箱");
	}

	@Override
	protected void initData() {
		// Declared final so the click listener can capture it.
		final User user = (User) getArguments().getSerializable("user");
		((TextView) contentLayout.findViewById(R.id.modify_email)).setText(user.getEmail());
		contentLayout.findViewById(R.id.modify_send_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				PassportLib.unBindEmail(user.getUid(), user.getDomain(), changeCallback());
			}
		});
	}
}
