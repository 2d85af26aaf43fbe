/*
 * SMS code request outcome: a hash code on success, otherwise an error message.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 发送短信验证码的结果
 */
public interface MessageCallback {
	void onSuccess(String hashcode);

	void onFail(String errorMsg);
}
