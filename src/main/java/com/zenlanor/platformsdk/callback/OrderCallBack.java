/*
 * Four cashier outcomes. PassportUILib.pay turns each one into a PayCallBack call.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 收银台页面的结果, 由 PassportUILib 转给 PayCallBack
 */
public interface OrderCallBack {
	void onSuccess();

	void onFailed();

	void onTimeOut();

	void unautherized();
}
