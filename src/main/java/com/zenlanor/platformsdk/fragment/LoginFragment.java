/*
 * Drives the login screen. The login button checks the account, the password and, when the captcha
 * row is shown, the code, then calls PassportLib.Login. Results go to
 * PassportUILib.getAuthCallback(), and the hosting PassportActivity is finished on success or
 * cancel. A captcha demand reveals verifyLayout with the received image, and tapping the image
 * fetches a new one. Register and forgot-password open their fragments under the tags that
 * ForgetPwdStep2 later pops back to.
 */
package com.zenlanor.platformsdk.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.adapter.EmailAdapter;
import com.zenlanor.platformsdk.callback.LoginCallback;
import com.zenlanor.platformsdk.task.BaseTask;
import com.zenlanor.platformsdk.widget.UserNameTextWatcher;

/**
 * 登录界面: 账号密码登录(需要时输入验证码), 转到注册或找回密码
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 页面标签，用于向页面中添加Fragment
	 */
	public static final String TAG = "login";
	private AutoCompleteTextView accountEdit;
	private EditText pwdEdit, verifyEdit;
	private View verifyLayout, verifyProgress;
	private ImageView verifyImg;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_login);
		accountEdit = (AutoCompleteTextView) contentLayout.findViewById(R.id.account);
		pwdEdit = (EditText) contentLayout.findViewById(R.id.password);
		verifyLayout = contentLayout.findViewById(R.id.verify_layout);
		verifyEdit = (EditText) contentLayout.findViewById(R.id.verify_code);
		verifyImg = (ImageView) contentLayout.findViewById(R.id.verify_img);
		verifyProgress = contentLayout.findViewById(R.id.verify_pb);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("取消");
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				// Cancel reports onCancel to the auth callback before commonFinish closes the
				// activity.
				PassportUILib.getAuthCallback().onCancel();
				((PassportActivity) getActivity()).commonFinish();
			}
		});
		titleCenterText.setText(getString(R.string.passport_login_title));
	}

	@Override
	protected void initData() {
		// EmailAdapter supplies the drop-down suggestions of the AutoCompleteTextView.
		EmailAdapter adapter = new EmailAdapter(getActivity());
		accountEdit.setAdapter(adapter);
		accountEdit.addTextChangedListener(new UserNameTextWatcher(accountEdit, adapter));
		// This fragment's own onClick handles all four views and tells them apart by id.
		verifyImg.setOnClickListener(this);
		contentLayout.findViewById(R.id.forget_pwd).setOnClickListener(this);
		contentLayout.findViewById(R.id.login_btn).setOnClickListener(this);
		contentLayout.findViewById(R.id.register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_btn) {
			login();
		} else if (id == R.id.register_btn) {
			hideKeyBorad(v);
			newFragmentlistener.startNewFragment(RegisterFragment.class, RegisterFragment.TAG, true);
		} else if (id == R.id.verify_img) {
			refreshCaptcha();
		} else if (id == R.id.forget_pwd) {
			hideKeyBorad(v);
			newFragmentlistener.startNewFragment(ForgetPwdStep1.class, ForgetPwdStep1.TAG, true);
		}
	}

	private void login() {
		hideKeyBorad(accountEdit);
		String account = accountEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		// code stays null while the captcha row is hidden, meaning no captcha has been asked for.
		// Once the row is visible, an empty string marks a missing code. Example: with the row
		// hidden, code is null and login goes ahead. With the row visible and blank input, code is
		// "" and the notice below is shown.
		String code = verifyLayout.getVisibility() == View.VISIBLE ? verifyEdit.getText().toString().trim() : null;
		if (TextUtils.isEmpty(account)) {
			showFailedNotice("账号不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			showFailedNotice("密码不能为空");
		} else if (code != null && code.length() == 0) {
			showFailedNotice("验证码不能为空");
		} else {
			showProgressDialog();
			PassportLib.Login(account, pwd, code, new LoginCallback() {
				@Override
				public void onSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig) {
					if (canceled) {
						return;
					}
					closeProgressDialog();
					// The auth callback receives the session values before commonFinish closes the
					// screen.
					PassportUILib.getAuthCallback().onLoginSuccess(username, uid, ppinf, ppmdig, pprdig);
					((PassportActivity) getActivity()).commonFinish();
				}

				@Override
				public void onFail(String msg) {
					if (canceled) {
						return;
					}
					closeProgressDialog();
					showFailedNotice(msg);
					// Failures are both shown on screen and passed to the auth callback.
					PassportUILib.getAuthCallback().onLoginFailed(msg);
				}

				@Override
				public void onNeedCaptcha(Bitmap bm) {
					if (canceled) {
						return;
					}
					closeProgressDialog();
					// From now on login() finds the row visible and requires a code. The old input
					// is cleared because it belonged to the previous image.
					verifyLayout.setVisibility(View.VISIBLE);
					verifyEdit.setText("");
					verifyImg.setImageBitmap(bm);
					showFailedNotice("请输入验证码");
				}
			});
		}
	}

	private void refreshCaptcha() {
		// The spinner stays until either callback hides it. If the fragment is canceled meanwhile,
		// the result is dropped and the spinner is left as it is.
		verifyProgress.setVisibility(View.VISIBLE);
		PassportLib.refreshCaptcha(new BaseTask.DownLoadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				if (!canceled) {
					verifyProgress.setVisibility(View.GONE);
					verifyImg.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFail(String msg) {
				if (!canceled) {
					verifyProgress.setVisibility(View.GONE);
					showFailedNotice(msg);
				}
			}
		});
	}
}
