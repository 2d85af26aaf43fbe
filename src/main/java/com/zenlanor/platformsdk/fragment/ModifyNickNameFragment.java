/*
 * Edits the nickname of the account in the "uid" argument. The field starts with the "name"
 * argument and a clear button empties it. Save sends the trimmed, non-empty nickname to
 * PassportLib.modifyNickName with the inherited changeCallback.
 */
package com.zenlanor.platformsdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;

/**
 * 修改昵称 (参数 "uid", "name")
 */
public class ModifyNickNameFragment extends BaseFragment {
	private EditText nickEdit;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_modify_nickname);
		nickEdit = (EditText) contentLayout.findViewById(R.id.nick_name);
		// The clear button is wired in initView because it needs only the view, not the arguments.
		contentLayout.findViewById(R.id.username_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickEdit.setText("");
			}
		});
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText("修改昵称");
		setSubmitButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				String nickname = nickEdit.getText().toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					showFailedNotice("昵称不能为空");
				} else {
					showProgressDialog();
					PassportLib.modifyNickName(getArguments().getString("uid"), nickname, changeCallback());
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The field is prefilled so the user edits the current nickname rather than typing it from
		// scratch.
		nickEdit.setText(getArguments().getString("name"));
	}
}
