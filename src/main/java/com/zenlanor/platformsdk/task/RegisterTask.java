/*
 * Registers an account by mobile number with a POST of the number, password, verification code and
 * session id. On a valid reply it sends REGISTER_SUCCESS with the parsed BaseBean itself;
 * otherwise it sends REGISTER_FAIL with a message string. The outcome reaches the caller only
 * through the Handler it passes in.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.BaseBean;
import com.zenlanor.platformsdk.http.JsonHttpResponseHandler;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.net.NetManager;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.platformsdk.net.NetParse;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.LOG;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends BaseTask {

	public RegisterTask(Context context) {
		super(context);
	}

	/**
	 * These codes sit at 1001/1002, apart from the 10000-range codes of the other tasks.
	 */
	public static final int REGISTER_SUCCESS = 1001;
	public static final int REGISTER_FAIL = 1002;

	public void mobileRegister(String mobile, String pwd, String identify,
			String sessionId, final Handler handler) {

		// The parameters go to NetParam in the same order this method receives them.
		RequestParams params = NetParam.getMobileRegisterParams(mobile, pwd,
				identify, sessionId);
		NetManager netManager = new NetManager(mContext);
		netManager.doPost(NetUrl.postRegister(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						LOG.e("onSuccess JSONObject=" + response.toString());
						try {

							// On success the payload is the BaseBean object, while every failure
							// path sends a String, so the Handler must cast according to the code.
							BaseBean bean = NetParse.parseMobileRegister(response);
							if (bean.isValid() == true) {

								dispatchMessage(
										RegisterTask.REGISTER_SUCCESS, bean, handler);
							} else {
								dispatchMessage(RegisterTask.REGISTER_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							// A body that cannot be parsed is reported as REGISTER_FAIL with the
							// fixed text 连接异常.
							dispatchMessage(RegisterTask.REGISTER_FAIL, "连接异常",
									handler);
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// For an HTTP failure, the status code is appended to the fixed prefix;
						// for example, a 404 gives 请求失败404.
						dispatchMessage(RegisterTask.REGISTER_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}
}
