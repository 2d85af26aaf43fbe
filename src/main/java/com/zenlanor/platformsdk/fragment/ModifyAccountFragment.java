/*
 * Renames the account given by the "uid" argument. initData shows the current "name", and the save
 * button sends the trimmed new name to PassportLib.modifyUserName with the inherited
 * changeCallback. Only emptiness is checked locally.
 */
package com.zenlanor.platformsdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;

/**
 * 修改账号名 (参数 "uid", "name"), 只能改一次
 */
public class ModifyAccountFragment extends BaseFragment {
	private EditText accountEdit;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_modify_account);
		accountEdit = (EditText) contentLayout.findViewById(R.id.modify_account);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText("修改账号");
		setSubmitButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String username = accountEdit.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					showFailedNotice("账号不能为空");
				} else {
					showProgressDialog();
					// uid is read from the arguments on every save rather than kept in a field.
					PassportLib.modifyUserName(getArguments().getString("uid"), username, changeCallback());
				}
			}
		});
	}

	@Override
	protected void initData() {
		((TextView) contentLayout.findViewById(R.id.account_prefx)).setText("当前账号：" + getArguments().getString("name"));
	}
}
