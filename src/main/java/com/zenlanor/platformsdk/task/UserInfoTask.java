/*
 * Wraps the account calls of the platform server: reading the profile and avatar, renaming,
 * binding or unbinding a mobile number, setting, changing or recovering a password, looking up the
 * mobile bound to an account, and uploading a new avatar. Each public method builds its parameters
 * with NetParam, sends a GET or POST through a fresh NetManager, parses the JSON with NetParse,
 * and reports to the caller's Handler with a method-specific code. Some flows chain a second call
 * before replying: getUserInfo waits for getUserIcon, and the two rename methods wait for a token
 * refresh. Success payloads differ per method, while failures carry a message.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zenlanor.platformsdk.bean.BaseBean;
import com.zenlanor.platformsdk.bean.CheckMobile;
import com.zenlanor.platformsdk.bean.Token;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.bean.UserIcon;
import com.zenlanor.platformsdk.http.JsonHttpResponseHandler;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.net.NetManager;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.platformsdk.net.NetParse;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.LOG;
import com.zenlanor.platformsdk.utils.SPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends BaseTask {

	/**
	 * This is the storage key under which getUserInfo saves the fetched User, icon included,
	 * through the inherited mSp.
	 */
	public static final String USER_KEY = "passport_user";

	/**
	 * These codes are sent as msg.what, and each operation has its own success and failure pair,
	 * so one Handler can serve several methods. GET_USERINFO_SUCCESS has the value 10001, which is
	 * also the FAIL code of UserAgreementTask and ValidateTask.
	 */
	public static final int GET_USERINFO_SUCCESS = 10001;
	public static final int GET_USERINFO_FAIL = 10002;
	public static final int CHANGE_USERNAME_SUCCESS = 10007;
	public static final int CHANGE_USERNAME_FAIL = 10008;
	public static final int CHANGE_NICKNAME_SUCCESS = 10009;
	public static final int CHANGE_NICKNAME_FAIL = 10010;
	public static final int BIND_MOBILE_SUCCESS = 10011;
	public static final int BIND_MOBILE_FAIL = 10012;
	public static final int UNBIND_MOBILE_SUCCESS = 10013;
	public static final int UNBIND_MOBILE_FAIL = 10014;
	public static final int CHANGE_PASSWORD_SUCCESS = 10015;
	public static final int CHANGE_PASSWORD_FAIL = 10016;
	public static final int AUTHMESSAGE_FIND_PASSWORD_SUCCESS = 10017;// 通过短信找回密码
	public static final int AUTHMESSAGE_FIND_PASSWORD_FAIL = 10018;

	public static final int CHECK_ACCOUNT_BIND_MOBILE_SUCCESS = 10019;
	public static final int CHECK_ACCOUNT_BIND_MOBILE_FAIL = 10020;
	/**
	 * 修改头像
	 */
	public static final int CHANGE_USER_ICON_SUCCESS = 10021;
	public static final int CHANGE_USER_ICON_FAIL = 10022;

	/**
	 * These two codes are read both by callers of getUserIcon and by the inner Handler that
	 * getUserInfo passes to it.
	 */
	public static final int GET_USER_ICON_SUCCESS = 10023;
	public static final int GET_USER_ICON_FAIL = 10024;

	public static final int INIT_PASSWORD_SUCCESS = 10025;
	public static final int INIT_PASSWORD_FAILED = 10026;

	public UserInfoTask(Context context) {
		super(context);
	}

	/**
	 * Fetches the profile for uid and, when it is valid, fetches the avatar before replying. The
	 * caller therefore receives GET_USERINFO_SUCCESS, carrying the User object, only after the
	 * icon lookup has finished, whether or not it succeeded.
	 */
	public void getUserInfo(final String uid, final Handler handler) {
		RequestParams params = NetParam.getUserInfoParams(uid);
		NetManager client = new NetManager(mContext);
		client.doGet(NetUrl.getUserInfo(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final User user = NetParse.parseUserInfo(response);
							// Only a valid profile triggers the icon request. The uid used for it
							// comes from the parsed reply, not from the argument.
							if (user.isValid()) {
								// The inner Handler overrides dispatchMessage, so the icon result
								// is handled inside that call rather than in handleMessage. An
								// icon failure still yields a successful profile, with a null
								// icon.
								getUserIcon(user.getUid(), new Handler() {
									public void dispatchMessage(Message msg) {
										// A code other than the two icon codes matches neither
										// case, yet still falls through to saving the user and
										// reporting success.
										switch (msg.what) {
										case GET_USER_ICON_SUCCESS:
											Bitmap b = (Bitmap)msg.obj;
											user.setIcon(b);
											break;
										case GET_USER_ICON_FAIL:
											user.setIcon(null);
											break;
										}
										// The User is written under USER_KEY before the success
										// message is sent.
										mSp.putObject(USER_KEY, user);
										// The call is qualified with UserInfoTask.this because,
										// inside the anonymous Handler, the name dispatchMessage
										// finds Handler's own method first. That one-argument
										// method hides the outer three-argument overload.
										UserInfoTask.this.dispatchMessage(GET_USERINFO_SUCCESS,
												user, handler);
									}
								});
							} else {
								dispatchMessage(GET_USERINFO_FAIL,
										user.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(GET_USERINFO_FAIL, "连接异常", handler);
							e.printStackTrace();
						}
						// This runs after the result has been dispatched on every path, including
						// the JSON failure path.
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// The message is a fixed prefix followed by the status code; status 500,
						// for example, yields the prefix then 500.
						dispatchMessage(GET_USERINFO_FAIL, "请求失败" + statusCode,
								handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Renames the account. On a valid reply it refreshes the session token and reports success
	 * with the new Token. If the refresh then fails, the caller gets CHANGE_USERNAME_FAIL even
	 * though the server accepted the rename.
	 */
	public void modifyUserName(String uid, String username,
			final Handler handler) {
		RequestParams params = NetParam.getUserNameChangeParams(uid, username);
		NetManager client = new NetManager(mContext);
		client.doGet(NetUrl.getUserNameChange(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final BaseBean bean = NetParse
									.parseUserNameChange(response);
							if (bean.isValid()) {
								TokenManagerTask tmt = new TokenManagerTask(
										mContext);
								// A fresh TokenManagerTask does the refresh. Its reply codes 10000
								// and 10001 are matched here as literals, and any other code sends
								// nothing to the caller.
								tmt.refreshToken(new Handler() {
									public void dispatchMessage(Message msg) {
										switch (msg.what) {
										case 10000:// token刷新成功
											Token t = (Token) msg.obj;
											UserInfoTask.this.dispatchMessage(
													CHANGE_USERNAME_SUCCESS, t,
													handler);
											break;
										case 10001:// token刷新失败
											// The refresh's failure message is passed on unchanged
											// as the rename failure payload.
											String obj = (String) msg.obj;
											UserInfoTask.this.dispatchMessage(
													CHANGE_USERNAME_FAIL, obj,
													handler);
											break;
										}
									}
								});

							} else {
								dispatchMessage(CHANGE_USERNAME_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(CHANGE_USERNAME_FAIL, "连接异常",
									handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(CHANGE_USERNAME_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * 修改昵称
	 * 
	 * @param uid
	 * @param nickname
	 * @param handler
	 */
	public void modifyNickName(String uid, String nickname,
			final Handler handler) {
		// Follows the same two-step flow as modifyUserName, but with the nickname result codes. It
		// parses the reply with the same parseUserNameChange parser.
		RequestParams params = NetParam.getNickNameChangeParams(uid, nickname);
		NetManager client = new NetManager(mContext);
		// setTimeout is given 15 * 1000 = 15000 and returns the client, so doGet can be chained.
		// This is the only request in the class that sets a timeout.
		client.setTimeout(15 * 1000).doGet(NetUrl.getNickNameChange(),
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final BaseBean bean = NetParse
									.parseUserNameChange(response);
							if (bean.isValid()) {
								TokenManagerTask tmt = new TokenManagerTask(
										mContext);
								// As with the username, success is reported only once the token
								// refresh answers 10000. The caller then gets the new Token rather
								// than the rename reply.
								tmt.refreshToken(new Handler() {
									public void dispatchMessage(Message msg) {
										switch (msg.what) {
										case 10000:// token刷新成功
											Token t = (Token) msg.obj;
											UserInfoTask.this.dispatchMessage(
													CHANGE_NICKNAME_SUCCESS, t,
													handler);
											break;
										case 10001:// token刷新失败
											String obj = (String) msg.obj;
											UserInfoTask.this.dispatchMessage(
													CHANGE_NICKNAME_FAIL, obj,
													handler);
											break;
										}
									}
								});

							} else {
								dispatchMessage(CHANGE_NICKNAME_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(CHANGE_NICKNAME_FAIL, "连接异常",
									handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(CHANGE_NICKNAME_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 绑定手机
	 * 
	 * @param uid
	 * @param domain
	 * @param mobile
	 * @param mobileVerifyCode
	 * @param handler
	 */
	public void bindMobile(String uid, String domain, String mobile,
			String mobileVerifyCode, final Handler handler) {
		RequestParams params = NetParam.getBindMobileParams(uid, domain, mobile,
				mobileVerifyCode);
		NetManager client = new NetManager(mContext);
		// Binding and unbinding are sent with GET, and the domain and verification code are
		// forwarded to NetParam unchanged.
		client.doGet(NetUrl.getBindMobile(), params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final BaseBean bean = NetParse
									.parseBindMobile(response);
							if (bean.isValid()) {

								// The success payload is the whole parsed bean, not one of its
								// fields.
								dispatchMessage(BIND_MOBILE_SUCCESS, bean,
										handler);

							} else {
								dispatchMessage(BIND_MOBILE_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(BIND_MOBILE_FAIL, "连接异常", handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(BIND_MOBILE_FAIL, "请求失败" + statusCode,
								handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * 解除手机绑定
	 * 
	 * @param uid
	 * @param domain
	 * @param mobile
	 * @param mobileVerifyCode
	 * @param handler
	 */
	public void unbindMobile(String uid, String domain, String mobile,
			String mobileVerifyCode, final Handler handler) {
		RequestParams params = NetParam.getUnbindMobileParams(uid, domain,
				mobile, mobileVerifyCode);
		NetManager client = new NetManager(mContext);
		client.doGet(NetUrl.getUnBindMobile(), params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							// Unbinding is parsed with the generic parseBaseBean, while binding
							// uses its own parseBindMobile.
							final BaseBean bean = NetParse
									.parseBaseBean(response);
							if (bean.isValid()) {
								dispatchMessage(UNBIND_MOBILE_SUCCESS, bean,
										handler);
							} else {
								dispatchMessage(UNBIND_MOBILE_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(UNBIND_MOBILE_FAIL, "连接异常",
									handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(UNBIND_MOBILE_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * 修改密码
	 * 
	 * @param uid
	 * @param domain
	 * @param password
	 * @param mobileVerifyCode
	 * @param mobile
	 * @param handler
	 */
	public void changePassword(String uid, String domain,
			String password, String mobileVerifyCode, String mobile,
			final Handler handler) {
		// The password change goes by POST with the mobile number and its verification code. The
		// success payload is the parsed bean.
		RequestParams params = NetParam.getChangePasswordParams(uid,
				domain, password, mobileVerifyCode, mobile);
		NetManager client = new NetManager(mContext);
		client.doPost(NetUrl.getChangePassword(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final BaseBean bean = NetParse
									.parseBaseBean(response);
							if (bean.isValid()) {
								dispatchMessage(CHANGE_PASSWORD_SUCCESS, bean,
										handler);
							} else {
								dispatchMessage(CHANGE_PASSWORD_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(CHANGE_PASSWORD_FAIL, "连接异常",
									handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(CHANGE_PASSWORD_FAIL, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Posts the password in the body, as changePassword does, and does not log the response.
	 */
	public void initPassword(String uid, String domain, String password,
			final Handler handler) {
		// Needs no verification code or mobile number, only uid, domain and the new password.
		// Failures use the INIT_PASSWORD_FAILED code.
		RequestParams params = NetParam.getInitPasswordParams(uid, domain, password);
		NetManager client = new NetManager(mContext);
		client.doPost(NetUrl.getInitPasswordUrl(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							final BaseBean bean = NetParse.parseBaseBean(response);
							if (bean.isValid()) {
								dispatchMessage(INIT_PASSWORD_SUCCESS, bean,
										handler);
							} else {
								dispatchMessage(INIT_PASSWORD_FAILED,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(INIT_PASSWORD_FAILED, "连接异常", handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(INIT_PASSWORD_FAILED, "请求失败"
								+ statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 通过短信找回密码
	 * 
	 * @param mobile
	 * @param mobileVerifyCode
	 * @param newPassword
	 * @param handler
	 */
	public void findPassword(String mobile, String mobileVerifyCode, String newPassword,
			final Handler handler) {
		// No uid is sent: the account is identified by the mobile number together with its SMS
		// verification code.
		RequestParams params = NetParam.getAuthMessageByFindPasswordParams(
				mobile, mobileVerifyCode, newPassword);
		NetManager client = new NetManager(mContext);
		client.doPost(NetUrl.findPassword(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final BaseBean bean = NetParse
									.parseBaseBean(response);
							if (bean.isValid()) {
								dispatchMessage(AUTHMESSAGE_FIND_PASSWORD_SUCCESS,
										bean, handler);
							} else {
								dispatchMessage(AUTHMESSAGE_FIND_PASSWORD_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(AUTHMESSAGE_FIND_PASSWORD_FAIL,
									"连接异常", handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(AUTHMESSAGE_FIND_PASSWORD_FAIL,
								"请求失败" + statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * 校验账户绑定的手机号码
	 * 
	 * @param sid
	 * @param username
	 * @param handler
	 */
	public void checkAccountBindMobile(String sid, String username,
			final Handler handler) {
		RequestParams params = NetParam.getCheckAccountBindMobileParams(sid,
				username);
		NetManager client = new NetManager(mContext);
		client.doPost(NetUrl.checkAccountBindMobile(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final CheckMobile bean = NetParse
									.parseCheckMobile(response);
							if (bean.isValid()) {
								// The success payload is only the mobile string taken from the
								// CheckMobile bean, not the bean itself.
								dispatchMessage(CHECK_ACCOUNT_BIND_MOBILE_SUCCESS,
										bean.getMobile(), handler);
							} else {
								dispatchMessage(CHECK_ACCOUNT_BIND_MOBILE_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							dispatchMessage(CHECK_ACCOUNT_BIND_MOBILE_FAIL,
									"连接异常", handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(CHECK_ACCOUNT_BIND_MOBILE_FAIL,
								"请求失败" + statusCode, handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * 修改用户头像
	 * 
	 * @param b
	 *            Bitmap byte 数据流
	 * @param handler
	 */

	public void changeUserIcon(Bitmap b, final Handler handler) {
		// A local SPUtil, separate from the inherited mSp, reads the stored Token under
		// passport_token. When nothing is stored, the null default is handed to NetParam as is.
		SPUtil mSp = new SPUtil(mContext);
		final Token t = (Token) mSp.getObject(
				"passport_token", null);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes the Bitmap as JPEG at quality 100, so the size check below measures this
		// encoding rather than any file the image came from.
		b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		final byte[] img = baos.toByteArray();

		// Integer division truncates before the compare. For example, 103423 bytes gives 100 and
		// passes, while 103424 bytes gives 101 and is rejected. Size is tested first, so an image
		// that is both too large and too small reports only the size message.
		if (img.length / 1024 > 100.0) {
			dispatchMessage(CHANGE_USER_ICON_FAIL, "图片不能大于100K", handler);
		} else if (b.getWidth() < 120 || b.getHeight() < 160) {
			dispatchMessage(CHANGE_USER_ICON_FAIL, "图片宽高不能小于120*160", handler);
		}else {
			// The upload body is read from the in-memory JPEG bytes through a
			// ByteArrayInputStream.
			RequestParams params = NetParam.getChangeUserIconParams(t,
					new ByteArrayInputStream(img));
			NetManager client = new NetManager(mContext);
			client.doPost(NetUrl.changeUserIcon(),
					params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							LOG.e("onSuccess JSONObject=" + response.toString());
							try {
								final BaseBean bean = NetParse
										.parseBaseBean(response);
								if (bean.isValid()) {
									dispatchMessage(CHANGE_USER_ICON_SUCCESS,
											bean, handler);

								} else {
									dispatchMessage(CHANGE_USER_ICON_FAIL,
											bean.getMsg(), handler);
								}

							} catch (JSONException e) {
								dispatchMessage(CHANGE_USER_ICON_FAIL, "连接异常",
										handler);
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dispatchMessage(CHANGE_USER_ICON_FAIL, "请求失败"
									+ statusCode, handler);
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

					});
		}
	}

	/**
	 * 获得用户头像
	 * 
	 * @param uid
	 * @param handler
	 */
	public void getUserIcon(String uid, final Handler handler) {
		// Works in two steps: the JSON reply supplies an avatar URL, which the inherited
		// getBitmapFrom then downloads. The caller receives the Bitmap or a failure message only
		// from that download callback.
		RequestParams params = NetParam.getUserIconParams(uid);
		NetManager client = new NetManager(mContext);
		// Sent with customGet rather than the doGet used elsewhere in the class.
		client.customGet(NetUrl.getUserIcon(),
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						LOG.e("onSuccess JSONObject=" + response.toString());
						try {
							final UserIcon bean = NetParse
									.parseUserIcon(response);
							if (bean.isValid()) {
								String url = bean.getAvatar();
								getBitmapFrom(url, new DownLoadCallback() {
									@Override
									public void onSuccess(Bitmap b) {
										dispatchMessage(GET_USER_ICON_SUCCESS,
												b, handler);
									}
									@Override
									public void onFail(String errMsg) {
										dispatchMessage(GET_USER_ICON_FAIL,
												errMsg, handler);
									}

								});
							} else {
								dispatchMessage(GET_USER_ICON_FAIL,
										bean.getMsg(), handler);
							}
						} catch (JSONException e) {
							// The parse-failure text here and the request-failure prefix below
							// differ from the fixed texts used by the other methods.
							dispatchMessage(GET_USER_ICON_FAIL, "连接失败", handler);
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						dispatchMessage(GET_USER_ICON_FAIL, "请求异常" + statusCode,
								handler);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}
	
	
}
