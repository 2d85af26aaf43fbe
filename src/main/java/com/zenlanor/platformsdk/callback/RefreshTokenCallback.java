/*
 * The cookies arrive in the same order as in LoginCallback: ppinf, ppmdig, pprdig.
 */
package com.zenlanor.platformsdk.callback;

/**
 * 刷新token的结果: 新的 ppinf, ppmdig, pprdig
 */
public interface RefreshTokenCallback {
	void onSuccess(String ppinf, String ppmdig, String pprdig);

	void onFail(String error);
}
