/*
 * Gives the agreement text on success, or an error message on failure.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 用户协议 (HTML)
 */
public interface UserAgreementCallback {
	void onSuccess(String userAgreement);

	void onFail(String errorMsg);
}
