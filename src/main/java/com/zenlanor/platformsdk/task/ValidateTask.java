/*
 * Sends an account field value to the server's validation endpoint and reports the result to a
 * caller's Handler as SUCCESS or FAIL. validateAccount builds the parameters, sends a GET through
 * a fresh NetManager, and the anonymous response handler parses the reply and dispatches the
 * outcome.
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

public class ValidateTask extends BaseTask {
	
	public static final int SUCCESS = 10000;
	public static final int FAIL = 10001;

	public ValidateTask(Context context) {
		super(context);
	}
	
	/**
	 * 验证账号的合法性和可用性
	 * @param field 需要验证的字段名
	 * @param handler
	 */
	public void validateAccount(String field,final Handler handler){
		// The second parameter is the current time in milliseconds as a decimal string, so
		// consecutive calls send different values.
		RequestParams params = NetParam.getQueryAccountParams(field, System.currentTimeMillis()+"");
		
		NetManager client = new NetManager(mContext);
		client.doGet(NetUrl.getValidate(), params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				LOG.e("onSuccess JSONObject=" + response.toString());
				try {
					// The user-agreement parser is reused and its result held as a BaseBean, so
					// only validity and the message are read. On success the whole bean is the
					// payload.
					BaseBean base = NetParse.parseUserAgreement(response);
					if (base.isValid()) {
						dispatchMessage(SUCCESS, base, handler);
					} else {
						dispatchMessage(FAIL, base.getMsg(), handler);
					}
				} catch (JSONException e) {
					dispatchMessage(FAIL, "连接异常", handler);
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The message is a fixed prefix followed by the HTTP status code, for example the
				// prefix then 404.
				dispatchMessage(FAIL, "请求失败" + statusCode, handler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
