/*
 * Sign-in outcome: the account with three cookies, a failure message, or a captcha bitmap to show.
 */
package com.zenlanor.platformsdk.callback;

import android.graphics.Bitmap;

/**
 * 登录的结果; 需要验证码时给出验证码图片
 */
public interface LoginCallback {
	void onSuccess(String username, String uid, String ppinf, String ppmdig, String pprdig);

	void onFail(String msg);

	void onNeedCaptcha(Bitmap bm);
}
