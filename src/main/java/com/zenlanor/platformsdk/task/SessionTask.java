/*
 * Asks the server for a new session with a POST that takes no caller input. A valid parsed Session
 * is sent to the Handler as the SUCCESS payload, and anything else becomes FAIL with a message
 * string.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.Session;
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

public class SessionTask extends BaseTask {

	public SessionTask(Context context) {
		super(context);
	}

	public static final int SUCCESS = 10000;
	public static final int FAIL = 10001;

	public void getSessionId(final Handler handler) {
		// The request parameters come entirely from NetParam; the caller supplies none.
		RequestParams params = NetParam.getSessionidParams();
		NetManager netManager = new NetManager(mContext);

		netManager.doPost(NetUrl.postSessionid(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject obj) {

						try {
							Session session = NetParse.parseSessionId(obj);
							if (session.isValid()) {
								// The whole Session object is dispatched on success, not just its
								// id.
								dispatchMessage(SUCCESS, session, handler);
							} else {
								dispatchMessage(FAIL, session.getMsg(), handler);
							}
						} catch (JSONException e) {
							// A parse error is reported with the fixed text 连接异常 and never the
							// server's message.
							e.printStackTrace();
							dispatchMessage(FAIL, "连接异常", handler);
						}

						super.onSuccess(statusCode, headers, obj);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// The FAIL text ends with the HTTP status code, so the caller can see
						// which status was returned.
						dispatchMessage(FAIL, "请求失败" + statusCode, handler);

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});

	}

}
