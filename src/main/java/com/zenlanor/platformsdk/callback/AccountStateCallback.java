/*
 * Reports an account check: signed in here, signed in by another app, or sign-in needed.
 */
package com.zenlanor.platformsdk.callback;

import com.zenlanor.platformsdk.bean.User;

/**
 * 账号状态: 本应用已登录, 其他应用已登录, 需要登录
 */
public interface AccountStateCallback {
	void onLoggedIn(User user);

	void onOtherAppLogedIn(User user);

	void onNeedLogin(String msg);
}
