/*
 * Fetches the user agreement text from the server with a POST and reports the outcome to a
 * caller-supplied Handler. getUserAgreement builds the parameters, sends them through a new
 * NetManager, and the anonymous response handler turns the outcome into a SUCCESS or FAIL message
 * through the inherited dispatchMessage.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.UserAgreement;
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

public class UserAgreementTask extends BaseTask {
	
	/**
	 * These are the result codes seen as msg.what. ValidateTask uses the same two values, so a
	 * Handler shared by both tasks cannot tell them apart by code alone.
	 */
	public static final int SUCCESS = 10000;
	public static final int FAIL = 10001;

	public UserAgreementTask(Context context) {
		super(context);
	}
	
	/**
	 * 获取用户申明
	 */
	public void getUserAgreement(final Handler handler){
		RequestParams params = NetParam.getUserAgreementParams();
		
		NetManager client = new NetManager(mContext);
		client.doPost(NetUrl.getUserAgreement(), params, new JsonHttpResponseHandler (){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				LOG.e("onSuccess JSONObject="+response.toString());
					try {
						UserAgreement userAgreement = NetParse
								.parseUserAgreement(response);
						// A valid reply sends SUCCESS carrying only the agreement text, not the
						// parsed bean. An invalid reply sends FAIL with the server's message.
						if (userAgreement.isValid()) {
							dispatchMessage(SUCCESS,
									userAgreement.getAgreement(), handler);
						} else {
							dispatchMessage(FAIL, userAgreement.getMsg(),
									handler);
						}
					} catch (JSONException e) {
						// Malformed JSON is reported to the Handler with a fixed message instead
						// of being thrown.
						dispatchMessage(FAIL, "连接异常", handler);
						e.printStackTrace();
					}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// For an HTTP or transport failure, the message is a fixed prefix followed by the
				// status code. For example, status 500 gives the prefix then 500.
				dispatchMessage(FAIL, "请求失败" + statusCode, handler);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
