/*
 * Generic outcome: success with no data, or failure with a reason.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 成功或失败(附原因)
 */
public interface PassportLibCallback {
	void onSuccess();

	void onFail(String errorMsg);
}
