package com.tencent.tauth;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ SDK's entry point (the QQ SDK is served by no registry): a plain stand-in
 * that holds the app id in its token. No QQ sign-in happens here.
 */
public class Tencent {
	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	/**
	 * This stub ignores the Context, unlike the QQ SDK, which keeps it for its later calls.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
