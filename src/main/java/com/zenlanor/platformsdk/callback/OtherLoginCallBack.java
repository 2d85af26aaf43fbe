/*
 * Third-party sign-in outcome: the account with three cookies, or a failure message.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 第三方平台登录的结果
 */
public interface OtherLoginCallBack {
	void onSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig);

	void onFailed(String msg);
}
