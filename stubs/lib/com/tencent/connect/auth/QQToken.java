package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's token (the QQ SDK is served by no registry): the app id the SDK calls
 * are made for. Nobody signs in to QQ here, so it holds no access token.
 */
public class QQToken {
	private final String mAppId;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}
}
