/*
 * Profile lookup outcome: a User on success, an error string otherwise.
 */
package com.zenlanor.platformsdk.callback;

import com.zenlanor.platformsdk.bean.User;

/**
 * 查询用户信息的结果
 */
public interface UserInfoCallback {
	void onSuccess(User user);

	void onFail(String error);
}
