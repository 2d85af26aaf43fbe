/*
 * Sign-in screen results. onOtherLogin passes a PLATFORM_* id together with the hosting
 * PassportActivity.
 */
package com.zenlanor.platformsdk.callback;

import com.zenlanor.platformsdk.PassportActivity;

/**
 * 登录界面的结果
 */
public interface AuthCallback {
	void onRegisterSuccess();

	void onRegisterFailed(String msg);

	void onLoginSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig);

	void onLoginFailed(String msg);

	void onAutoLoginSuccess(String username, String uid);

	void onOtherLogin(int platId, PassportActivity activity);

	void onCancel();
}
