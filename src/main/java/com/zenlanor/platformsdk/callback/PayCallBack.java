/*
 * onExit and unautherized are separate from failure. PassportUILib.pay forwards only unautherized.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 支付的结果, type 为支付平台 (PassportUILib.PAY_PLATFORM_*, 0 为在收银台页面选择)
 */
public interface PayCallBack {
	void onSuccess(int type);

	void onFailed(int type, String message);

	void onExit();

	void unautherized();
}
