/*
 * There is only a failure call; nothing signals success for the user center.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 个人中心的结果: 未登录时失败
 */
public interface UserCallBack {
	void onFailed(String msg);
}
