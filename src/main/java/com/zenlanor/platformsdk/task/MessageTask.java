/*
 * Requests SMS verification codes from the server for five flows: mobile registration, unbinding a
 * phone, binding a phone, finding a password and changing a password. Each method builds its
 * parameters with NetParam and creates a fresh NetManager. The registration and phone flows send a
 * GET, and the two password flows send a POST. Every reply is parsed by NetParse.parseAllMessage
 * into a Message. A valid Message sends the flow's SUCCESS code with the code hash, and anything
 * else sends its FAIL code with a text. The caller learns the outcome only through dispatchMessage
 * on the Handler it passed in, so it must switch on the constants below.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.Message;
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

public class MessageTask extends BaseTask {

	public MessageTask(Context context) {
		super(context);
	}

	/**
	 * Each flow has its own SUCCESS/FAIL pair, numbered one after another from 10001, which is how
	 * a shared Handler tells the flows apart. OrderTask, SessionTask and TokenManagerTask also use
	 * 10000 and 10001, so a Handler serving several tasks cannot tell their codes apart.
	 */
	public static final int GET_MESSAGE_MOBILE_REGISTER_SUCCESS = 10001;
	public static final int GET_MESSAGE_MOBILE_REGISTER_FAIL = 10002;

	public static final int GET_MESSAGE_UNBIND_MOBILE_SUCCESS = 10003;
	public static final int GET_MESSAGE_UNBIND_MOBILE_FAIL = 10004;

	public static final int GET_MESSAGE_BIND_MOBILE_SUCCESS = 10005;
	public static final int GET_MESSAGE_BIND_MOBILE_FAIL = 10006;

	public static final int GET_MESSAGE_FIND_PASSWORD_SUCCESS = 10007;
	public static final int GET_MESSAGE_FIND_PASSWORD_FAIL = 10008;

	public static final int GET_MESSAGE_CHANGE_PASSWORD_SUCCESS = 10009;
	public static final int GET_MESSAGE_CHANGE_PASSWORD_FAIL = 10010;

	/**
	 * 手机注册获取验证码
	 * 
	 * @param handler
	 */
	public void getMessageByMobileRegister(String mobile, String sessionId,
			final Handler handler) {
		// NetParam takes the session id first, which is the reverse of this method's own parameter
		// order.
		RequestParams params = NetParam.getMessageByRegisterParams(sessionId,
				mobile);
		// A new NetManager is made for each request, so this task keeps no connection state
		// between calls.
		NetManager netManager = new NetManager(mContext);
		netManager.doGet(NetUrl.getMessageByRegister(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						LOG.e("onSuccess JSONObject=" + response.toString());
						try {

							Message bean = NetParse
									.parseAllMessage(response);
							// The branch depends only on isValid(). The SUCCESS payload is the
							// code hash from the reply, and the FAIL payload is the server's own
							// message text.
							if (bean.isValid() == true) {

								dispatchMessage(GET_MESSAGE_MOBILE_REGISTER_SUCCESS,
										bean.getCodehash(), handler);
							} else {
								dispatchMessage(GET_MESSAGE_MOBILE_REGISTER_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							// A malformed body gives the same FAIL code as a refusal, with the
							// fixed text 连接异常 in place of a server message, so the caller sees a
							// single failure code either way.
							dispatchMessage(GET_MESSAGE_MOBILE_REGISTER_FAIL,
									"连接异常", handler);
							e.printStackTrace();
						}

						// The superclass callback runs after the dispatch on every path, including
						// after a parse error.
						super.onSuccess(statusCode, headers, response);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// A transport or HTTP failure puts the status code after the fixed prefix;
						// for example, a 500 reply gives 请求失败500. errorResponse is never read.
						dispatchMessage(GET_MESSAGE_MOBILE_REGISTER_FAIL,
								"请求失败" + statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 解绑手机获取验证码
	 * 
	 */
	public void getMessageByUnbindMobile(String userId, String domain,
			final Handler handler) {
		// Unbinding is keyed by user id and domain, and no phone number goes into this request.
		RequestParams params = NetParam.getMessageByUnbindMobileParams(
				userId, domain);
		NetManager netManager = new NetManager(mContext);
		netManager.doGet(NetUrl.getMessageByUnbindMobile(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						LOG.e("onSuccess JSONObject=" + response.toString());
						try {

							Message mMessage = NetParse
									.parseAllMessage(response);
							// The flow is the same as for registration; only the pair of result
							// codes differs.
							if (mMessage.isValid() == true) {

								dispatchMessage(GET_MESSAGE_UNBIND_MOBILE_SUCCESS,
										mMessage.getCodehash(), handler);
							} else {
								dispatchMessage(GET_MESSAGE_UNBIND_MOBILE_FAIL,
										mMessage.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(GET_MESSAGE_UNBIND_MOBILE_FAIL,
									"连接异常", handler);
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						dispatchMessage(GET_MESSAGE_UNBIND_MOBILE_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 绑定手机获取验证码
	 * 
	 */
	public void getMessageByBindMobile(String mobile, final Handler handler) {
		// Only the mobile number is sent here, with no session id.
		RequestParams params = NetParam.getMessageByBindMobileParams(mobile);
		NetManager netManager = new NetManager(mContext);
		netManager.doGet(NetUrl.getMessageByBindMobile(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						LOG.e("onSuccess JSONObject=" + response.toString());
						try {

							Message mMessage = NetParse
									.parseAllMessage(response);
							if (mMessage.isValid() == true) {

								dispatchMessage(GET_MESSAGE_BIND_MOBILE_SUCCESS,
										mMessage.getCodehash(), handler);
							} else {
								dispatchMessage(GET_MESSAGE_BIND_MOBILE_FAIL,
										mMessage.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(GET_MESSAGE_BIND_MOBILE_FAIL,
									"连接异常", handler);
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						dispatchMessage(GET_MESSAGE_BIND_MOBILE_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 发送找回密码验证码
	 * 
	 */
	public void getMessageByFindPasword(String sessionId, String mobile,
			final Handler handler) {
		// The password flows switch to doPost. Here the session id comes first in both this method
		// and NetParam.
		RequestParams params = NetParam.getMessageByFindPasswordParams(
				sessionId, mobile);
		NetManager netManager = new NetManager(mContext);
		netManager.doPost(NetUrl.getMessageByFindPassword(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						LOG.e("onSuccess JSONObject=" + response.toString());
						try {

							Message bean = NetParse
									.parseAllMessage(response);
							// A valid reply carries its code hash to the Handler under
							// GET_MESSAGE_FIND_PASSWORD_SUCCESS.
							if (bean.isValid() == true) {

								dispatchMessage(
										GET_MESSAGE_FIND_PASSWORD_SUCCESS,
										bean.getCodehash(), handler);
							} else {
								dispatchMessage(GET_MESSAGE_FIND_PASSWORD_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(GET_MESSAGE_FIND_PASSWORD_FAIL,
									"连接异常", handler);
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						dispatchMessage(GET_MESSAGE_FIND_PASSWORD_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 发送修改密码验证码
	 * 
	 */
	public void getMessageByChangePasword(String mobile, final Handler handler) {
		// Changing a password needs only the mobile number, unlike finding one, which also sends a
		// session id.
		RequestParams params = NetParam
				.getMessageByChangePasswordParams(mobile);
		NetManager netManager = new NetManager(mContext);
		netManager.doPost(NetUrl.getMessageByChangePassword(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						LOG.e("onSuccess JSONObject=" + response.toString());
						try {

							Message bean = NetParse
									.parseAllMessage(response);
							if (bean.isValid() == true) {

								dispatchMessage(
										GET_MESSAGE_CHANGE_PASSWORD_SUCCESS,
										bean.getCodehash(), handler);
							} else {
								dispatchMessage(GET_MESSAGE_CHANGE_PASSWORD_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(GET_MESSAGE_CHANGE_PASSWORD_FAIL,
									"连接异常", handler);
							e.printStackTrace();
						}

						super.onSuccess(statusCode, headers, response);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						dispatchMessage(GET_MESSAGE_CHANGE_PASSWORD_FAIL,
								"请求失败" + statusCode, handler);
						// This is the same failure path as the other flows: the status code is
						// appended to the fixed prefix, and the superclass is then notified.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
