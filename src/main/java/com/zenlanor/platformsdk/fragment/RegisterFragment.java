/*
 * Registers an account by mobile number. The SMS button validates the number, checks with the
 * server that it can be registered, requests a code and starts a countdown. Submit validates the
 * password and code, registers, then logs in with the same credentials. The auth callback hears of
 * each result, and a failed login after registration pops the back stack so the user can log in by
 * hand.
 */
package com.zenlanor.platformsdk.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.callback.LoginCallback;
import com.zenlanor.platformsdk.callback.MessageCallback;
import com.zenlanor.platformsdk.callback.PassportLibCallback;
import com.zenlanor.platformsdk.utils.Utils;

/**
 * 注册界面
 * 
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 页面标签，用于向页面中添加Fragment
	 */
	protected static final String TAG = "register";
	/**
	 * 控件定义：手机号、密码、验证码输入框，用户协议、注册、verifyBtn点击
	 */
	private EditText accountEdit, pwdEdit, smsVerify;
	private TextView verifyBtn, protocolBtn;
	private Button registerSubmit;
	/**
	 * Countdown bound to verifyBtn; it starts only after a code is sent and is cancelled in
	 * onDestroy.
	 */
	private TimeCount timer;
	/**
	 * Saved by checkMobile for getVerifyCode; submit reads the account field again, so edits made
	 * after requesting a code are sent as typed.
	 */
	private String mobile;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_register);
		verifyBtn = (TextView) contentLayout.findViewById(R.id.sms_verify_btn);
		protocolBtn = (TextView) contentLayout
				.findViewById(R.id.register_protocol);
		accountEdit = (EditText) contentLayout
				.findViewById(R.id.register_account);
		pwdEdit = (EditText) contentLayout.findViewById(R.id.register_password);
		registerSubmit = (Button) contentLayout
				.findViewById(R.id.register_submit);
		smsVerify = (EditText) contentLayout.findViewById(R.id.verify_code);
	}

	@Override
	protected void initData() {

		// Needs verifyBtn, which initView must have found first.
		timer = new TimeCount(verifyBtn, getActivity());
		verifyBtn.setOnClickListener(this);
		protocolBtn.setOnClickListener(this);
		registerSubmit.setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("登录");
		titleCenterText.setText("注册17173通行证");
	}

	/**
	 * 检测输入的手机号是否合法，合法则查询手机号是否被注册过，再获取验证码
	 */
	private void checkMobile() {
		hideKeyBorad(accountEdit);
		mobile = accountEdit.getText().toString().trim();

		// A badly formed number stops here, before any request is made.
		if (!Utils.isMobileNO(mobile)) {
			showFailedNotice("手机号格式不正确");
		} else {
			showProgressDialog();
			PassportLib.queryAccount(mobile, new PassportLibCallback() {

				@Override
				public void onSuccess() {
					if (canceled) {
						return;
					}
					// The progress dialog stays open across both requests; only getVerifyCode's
					// callbacks close it.
					getVerifyCode();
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

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		PassportLib.getMessageByMobileRegister(mobile, new MessageCallback() {

			@Override
			public void onSuccess(String hashcode) {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				showSuccessNotice(getString(R.string.passport_verify_text));
				// The countdown starts only after the server confirms that the code was sent.
				timer.start();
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

	/**
	 * 处理获取验证码、用户协议和完成注册的点击
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sms_verify_btn) {// 验证码获取
			checkMobile();
		} else if (id == R.id.register_protocol) {// 用户协议
			hideKeyBorad(accountEdit);
			newFragmentlistener.startNewFragment(ProtocolFragment.class,
					ProtocolFragment.TAG, true);
		} else if (id == R.id.register_submit) {// 完成注册
			hideKeyBorad(accountEdit);
			final String account = accountEdit.getText().toString().trim();
			final String pwd = pwdEdit.getText().toString().trim();
			String vCode = smsVerify.getText().toString().trim();
			// Checks run in order: empty password, then length 6 to 20 after trimming, then empty
			// code. "12345" fails and "123456" passes. The account is checked only when requesting
			// a code.
			if (TextUtils.isEmpty(pwd)) {
				showFailedNotice("密码不能为空");
			} else if (pwd.length() < 6 || pwd.length() > 20) {
				showFailedNotice("密码格式不正确，6-20位");
			} else if (TextUtils.isEmpty(vCode)) {
				showFailedNotice("验证码不能为空");
			} else {
				showProgressDialog();
				PassportLib.mobileRegister(account, pwd, vCode,
						new PassportLibCallback() {

							@Override
							public void onFail(String msg) {
								if (canceled) {
									return;
								}
								// Failures are reported to the auth callback before the notice is
								// shown.
								PassportUILib.getAuthCallback().onRegisterFailed(
										msg);
								closeProgressDialog();
								showFailedNotice(msg);
							}

							@Override
							public void onSuccess() {
								if (canceled) {
									return;
								}
								PassportUILib.getAuthCallback().onRegisterSuccess();
								// Signs in at once with the credentials just registered, passing
								// null as the third argument.
								PassportLib.Login(account, pwd, null, new LoginCallback() {
									
									@Override
									public void onSuccess(String username, String uid,
											String ppinf, String ppmdig, String pprdig) {
										if (canceled) {
											return;
										}
										closeProgressDialog();
										PassportUILib.getAuthCallback().onLoginSuccess(username, uid, ppinf, ppmdig, pprdig);
										((PassportActivity) getActivity()).commonFinish();
									}
									
									@Override
									public void onFail(String msg) {
										if (canceled) {
											return;
										}
										closeProgressDialog();
										// 1: POP_BACK_STACK_INCLUSIVE
										getFragmentManager().popBackStack(null, 1);
									}
									
									@Override
									public void onNeedCaptcha(Bitmap bm) {
										if (canceled) {
											return;
										}
										// A captcha request is handled like a failed login, since
										// this screen has no captcha input.
										closeProgressDialog();
										// 1: POP_BACK_STACK_INCLUSIVE
										getFragmentManager().popBackStack(null, 1);
									}
								});
							}
						});
			}
		}
	}

	@Override
	public void onDestroy() {
		// The timer exists only if initData ran, so it may still be null here.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
