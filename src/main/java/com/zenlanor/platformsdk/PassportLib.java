/*
 * Static facade over the passport tasks. init stores the application context and the credentials
 * in static fields. Each public method creates a task, hands it a Handler, and turns the task's
 * message codes into calls on the caller's callback. The Handlers are bound to the calling
 * thread's Looper, so callers must be on a looper thread, normally the main one, and results
 * arrive there. Methods that need a session id go through withSession, which fetches one and
 * caches it in mSessionId for later calls.
 */
package com.zenlanor.platformsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.zenlanor.platformsdk.bean.Session;
import com.zenlanor.platformsdk.bean.Token;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.bean.UserInfo;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.platformsdk.callback.LoginCallback;
import com.zenlanor.platformsdk.callback.MessageCallback;
import com.zenlanor.platformsdk.callback.OtherLoginCallBack;
import com.zenlanor.platformsdk.callback.PassportLibCallback;
import com.zenlanor.platformsdk.callback.RefreshTokenCallback;
import com.zenlanor.platformsdk.callback.UserAgreementCallback;
import com.zenlanor.platformsdk.callback.UserInfoCallback;
import com.zenlanor.platformsdk.task.AutoLoginTask;
import com.zenlanor.platformsdk.task.BaseTask;
import com.zenlanor.platformsdk.task.CaptchaTask;
import com.zenlanor.platformsdk.task.EmailTask;
import com.zenlanor.platformsdk.task.LoginTask;
import com.zenlanor.platformsdk.task.MessageTask;
import com.zenlanor.platformsdk.task.RegisterTask;
import com.zenlanor.platformsdk.task.SessionTask;
import com.zenlanor.platformsdk.task.TokenManagerTask;
import com.zenlanor.platformsdk.task.UserAgreementTask;
import com.zenlanor.platformsdk.task.UserInfoTask;
import com.zenlanor.platformsdk.task.ValidateTask;
import com.zenlanor.platformsdk.utils.SPUtil;

/**
 * 通行证接口: 先在 Application 中 init, 之后各方法异步执行, 结果在主线程回调
 */
public class PassportLib {
	/** 请求超时(毫秒) */
	public static int timeout = 15 * 1000;
	/** 通行证分配给应用的 appid 和签名 key */
	public static String mAppid;
	public static String mAppKey;
	/** 验证码及短信所用的会话 id */
	public static String mSessionId;
	/** 支付平台的商户 id 和签名 key */
	public static String mBpId;
	public static String mBpKey;

	/**
	 * Every task is built from this context, so no method works before init.
	 */
	private static Context mContext;

	public static void init(Context context, String appid, String appKey, String bpId, String bpKey) {
		// Keeping only the application context stops this static field from holding on to an
		// activity passed in.
		mContext = context.getApplicationContext();
		mAppid = appid;
		mAppKey = appKey;
		mBpId = bpId;
		mBpKey = bpKey;
	}

	/** 成功码和失败码(附 String)对应到 PassportLibCallback */
	private static Handler reply(final int success, final int fail, final PassportLibCallback callback) {
		// Codes other than success and fail are ignored. The fail text is cast from msg.obj, so a
		// task must send a String or null there.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == success) {
					callback.onSuccess();
				} else if (msg.what == fail) {
					callback.onFail((String) msg.obj);
				}
			}
		};
	}

	/** 短信验证码任务的成功码(附 codehash)和失败码 */
	private static Handler message(final int success, final int fail, final MessageCallback callback) {
		// Unlike reply, the success string is passed on as well; unknown codes are dropped.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == success) {
					callback.onSuccess((String) msg.obj);
				} else if (msg.what == fail) {
					callback.onFail((String) msg.obj);
				}
			}
		};
	}

	/** 没有会话 id 时先取一个, 再执行 next (取不到时会话 id 仍为 null) */
	private static void withSession(final Runnable next) {
		// A cached id is reused for every later call; nothing in this class clears it.
		if (mSessionId != null) {
			next.run();
			return;
		}
		// SessionTask reports through this Handler, so next runs on the calling thread's looper
		// once the fetch ends.
		new SessionTask(mContext).getSessionId(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other code leaves mSessionId null, so the next call that needs a session
				// will try to fetch one again.
				if (msg.what == SessionTask.SUCCESS) {
					mSessionId = ((Session) msg.obj).getSessionId();
				}
				next.run();
			}
		});
	}

	public static void getUserAgreement(final UserAgreementCallback callback) {
		new UserAgreementTask(mContext).getUserAgreement(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every code other than SUCCESS is reported as a failure, with msg.obj as the
				// text.
				if (msg.what == UserAgreementTask.SUCCESS) {
					callback.onSuccess((String) msg.obj);
				} else {
					callback.onFail((String) msg.obj);
				}
			}
		});
	}

	/** 手机号未注册时成功 */
	public static void queryAccount(String mobile, PassportLibCallback callback) {
		new ValidateTask(mContext).validateAccount(mobile, reply(ValidateTask.SUCCESS, ValidateTask.FAIL, callback));
	}

	public static void getMessageByMobileRegister(final String mobile, final MessageCallback callback) {
		withSession(new Runnable() {
			@Override
			public void run() {
				// mSessionId is read inside the runnable, after withSession may have filled it.
				new MessageTask(mContext).getMessageByMobileRegister(mobile, mSessionId,
						message(MessageTask.GET_MESSAGE_MOBILE_REGISTER_SUCCESS,
								MessageTask.GET_MESSAGE_MOBILE_REGISTER_FAIL, callback));
			}
		});
	}

	public static void mobileRegister(String mobile, String pwd, String smsCode, PassportLibCallback callback) {
		// Uses mSessionId as it stands, without withSession, so it relies on a session fetched
		// earlier, for example by getMessageByMobileRegister.
		new RegisterTask(mContext).mobileRegister(mobile, pwd, smsCode, mSessionId,
				reply(RegisterTask.REGISTER_SUCCESS, RegisterTask.REGISTER_FAIL, callback));
	}

	/**
	 * 登录; verifyCode 为验证码, 没有时为 null
	 */
	public static void Login(final String username, final String password, final String verifyCode,
			final LoginCallback callback) {
		// Wrapped in withSession so the first login has a session id to send; refreshCaptcha later
		// reuses that id.
		withSession(new Runnable() {
			@Override
			public void run() {
				new LoginTask(mContext).login(username, password, verifyCode, mSessionId, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Three outcomes: success yields the user fields and tokens, failure
						// yields a message, and LOGIN_CAPTCHA yields an image to show before
						// retrying with verifyCode. Other codes are ignored.
						switch (msg.what) {
						case LoginTask.LOGIN_SUCCESS:
							UserInfo info = (UserInfo) msg.obj;
							// The tokens pass straight from the task's UserInfo to the callback;
							// this method stores nothing itself.
							callback.onSuccess(info.getUsername(), info.getUid(), info.getPpinf17173(),
									info.getPpmdig17173(), info.getPprdig17173());
							break;
						case LoginTask.LOGIN_FAIL:
							callback.onFail((String) msg.obj);
							break;
						case LoginTask.LOGIN_CAPTCHA:
							callback.onNeedCaptcha((Bitmap) msg.obj);
							break;
						}
					}
				});
			}
		});
	}

	/** 换一张验证码 */
	public static void refreshCaptcha(final BaseTask.DownLoadCallback callback) {
		// Uses the cached session id directly, so call it only after Login or another session call
		// has set one.
		new CaptchaTask(mContext).refreshCaptcha(mSessionId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == CaptchaTask.REFRESH_SUCCESS) {
					callback.onSuccess((Bitmap) msg.obj);
				} else {
					callback.onFail((String) msg.obj);
				}
			}
		});
	}

	/**
	 * 检查本地保存的登录状态; 无网络时 onNeedLogin 的消息含"网络不给力", 调用者据此保留本地登录
	 */
	public static void checkAccountState(final AccountStateCallback callback) {
		NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no connected network this returns before any task runs, using a fixed message the
		// caller can recognise.
		if (network == null || !network.isConnected()) {
			callback.onNeedLogin("网络不给力,请检查网络");
			return;
		}
		new AutoLoginTask(mContext).checkValidAccount(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Three states: logged in here, logged in through another app (with that user), or
				// a login needed with a reason. Other codes are ignored.
				switch (msg.what) {
				case AutoLoginTask.LOGIN_SUCCESS:
					// msg.obj is cast to User for both logged-in cases and to String for the
					// relogin case, so the task must send those types.
					callback.onLoggedIn((User) msg.obj);
					break;
				case AutoLoginTask.OTHERAPP_LOGIN:
					callback.onOtherAppLogedIn((User) msg.obj);
					break;
				case AutoLoginTask.NEED_RELOGIN:
					callback.onNeedLogin((String) msg.obj);
					break;
				}
			}
		});
	}

	public static void getUserInfo(String uid, final UserInfoCallback callback) {
		new UserInfoTask(mContext).getUserInfo(uid, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes other than these two produce no callback.
				if (msg.what == UserInfoTask.GET_USERINFO_SUCCESS) {
					callback.onSuccess((User) msg.obj);
				} else if (msg.what == UserInfoTask.GET_USERINFO_FAIL) {
					callback.onFail((String) msg.obj);
				}
			}
		});
	}

	public static void changeUserIcon(Bitmap bitmap, PassportLibCallback callback) {
		new UserInfoTask(mContext).changeUserIcon(bitmap, reply(UserInfoTask.CHANGE_USER_ICON_SUCCESS,
				UserInfoTask.CHANGE_USER_ICON_FAIL, callback));
	}

	/** 修改账号, 成功后 token 已刷新 */
	public static void modifyUserName(String uid, String username, PassportLibCallback callback) {
		new UserInfoTask(mContext).modifyUserName(uid, username, reply(UserInfoTask.CHANGE_USERNAME_SUCCESS,
				UserInfoTask.CHANGE_USERNAME_FAIL, callback));
	}

	/** 修改昵称, 成功后 token 已刷新 */
	public static void modifyNickName(String uid, String nickname, PassportLibCallback callback) {
		new UserInfoTask(mContext).modifyNickName(uid, nickname, reply(UserInfoTask.CHANGE_NICKNAME_SUCCESS,
				UserInfoTask.CHANGE_NICKNAME_FAIL, callback));
	}

	public static void bindMobile(String uid, String domain, String mobile, String code, PassportLibCallback callback) {
		new UserInfoTask(mContext).bindMobile(uid, domain, mobile, code, reply(UserInfoTask.BIND_MOBILE_SUCCESS,
				UserInfoTask.BIND_MOBILE_FAIL, callback));
	}

	public static void unbindMobile(String uid, String domain, String mobile, String code, PassportLibCallback callback) {
		new UserInfoTask(mContext).unbindMobile(uid, domain, mobile, code, reply(UserInfoTask.UNBIND_MOBILE_SUCCESS,
				UserInfoTask.UNBIND_MOBILE_FAIL, callback));
	}

	public static void changePassword(String uid, String domain, String password, String code, String mobile,
			PassportLibCallback callback) {
		new UserInfoTask(mContext).changePassword(uid, domain, password, code, mobile, reply(
				UserInfoTask.CHANGE_PASSWORD_SUCCESS, UserInfoTask.CHANGE_PASSWORD_FAIL, callback));
	}

	public static void getMessageByUnbindMobile(String uid, String domain, MessageCallback callback) {
		// Unlike the register and find-password SMS requests, this one sends uid and domain and no
		// session id.
		new MessageTask(mContext).getMessageByUnbindMobile(uid, domain, message(
				MessageTask.GET_MESSAGE_UNBIND_MOBILE_SUCCESS, MessageTask.GET_MESSAGE_UNBIND_MOBILE_FAIL, callback));
	}

	public static void getMessageByBindMobile(String mobile, MessageCallback callback) {
		new MessageTask(mContext).getMessageByBindMobile(mobile, message(
				MessageTask.GET_MESSAGE_BIND_MOBILE_SUCCESS, MessageTask.GET_MESSAGE_BIND_MOBILE_FAIL, callback));
	}

	public static void getMessageByChangePasword(String mobile, MessageCallback callback) {
		new MessageTask(mContext).getMessageByChangePasword(mobile, message(
				MessageTask.GET_MESSAGE_CHANGE_PASSWORD_SUCCESS, MessageTask.GET_MESSAGE_CHANGE_PASSWORD_FAIL,
				callback));
	}

	/** 账号绑定的手机: onSuccess 的参数为手机号, 未绑定时为空 */
	public static void checkAccountBindMobile(final String username, final MessageCallback callback) {
		withSession(new Runnable() {
			@Override
			public void run() {
				// The argument order is session id first, then username.
				new UserInfoTask(mContext).checkAccountBindMobile(mSessionId, username, message(
						UserInfoTask.CHECK_ACCOUNT_BIND_MOBILE_SUCCESS, UserInfoTask.CHECK_ACCOUNT_BIND_MOBILE_FAIL, callback));
			}
		});
	}

	public static void getMessageByFindPasword(final String mobile, final MessageCallback callback) {
		withSession(new Runnable() {
			@Override
			public void run() {
				// Here the session id comes before the mobile, the reverse of
				// getMessageByMobileRegister's order.
				new MessageTask(mContext).getMessageByFindPasword(mSessionId, mobile, message(
						MessageTask.GET_MESSAGE_FIND_PASSWORD_SUCCESS, MessageTask.GET_MESSAGE_FIND_PASSWORD_FAIL, callback));
			}
		});
	}

	/** 未登录时用绑定手机的短信验证码重设密码 */
	public static void findPassword(String mobile, String code, String pwd, PassportLibCallback callback) {
		// Sends no session id, only the mobile, the SMS code and the new password.
		new UserInfoTask(mContext).findPassword(mobile, code, pwd, reply(UserInfoTask.AUTHMESSAGE_FIND_PASSWORD_SUCCESS,
				UserInfoTask.AUTHMESSAGE_FIND_PASSWORD_FAIL, callback));
	}

	public static void bindEmail(String uid, String domain, String email, PassportLibCallback callback) {
		new EmailTask(mContext).bindEmail(uid, domain, email, reply(EmailTask.BIND_SUCCESS, EmailTask.BIND_FAIL,
				callback));
	}

	public static void unBindEmail(String uid, String domain, PassportLibCallback callback) {
		new EmailTask(mContext).unBindEmail(uid, domain, reply(EmailTask.UNBIND_SUCCESS, EmailTask.UNBIND_FAIL,
				callback));
	}

	/** 刷新 token, 新 token 保存后回调 (ppinf, ppmdig, pprdig) */
	public static void refreshToken(final RefreshTokenCallback callback) {
		new TokenManagerTask(mContext).refreshToken(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The callback gets the three token strings; any other code counts as a failure.
				if (msg.what == TokenManagerTask.SUCCESS) {
					Token t = (Token) msg.obj;
					callback.onSuccess(t.getPpinf17173(), t.getPpmdig17173(), t.getPprdig17173());
				} else {
					callback.onFail((String) msg.obj);
				}
			}
		});
	}

	/** 第三方平台登录 */
	public static void otherLogin(PassportActivity activity, String openId, int platformId, String nickName,
			final OtherLoginCallBack callback) {
		// Success yields the same five values as Login, and every other code counts as a failure.
		new LoginTask(mContext).otherLogin(openId, platformId, nickName, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == LoginTask.OTHER_LOGIN_SUCCESS) {
					UserInfo info = (UserInfo) msg.obj;
					callback.onSuccess(info.getUsername(), info.getUid(), info.getPpinf17173(),
							info.getPpmdig17173(), info.getPprdig17173());
				} else {
					callback.onFailed((String) msg.obj);
				}
			}
		});
	}

	/** 退出登录: 清除保存的 token 和用户 */
	public static void exit() {
		// Clears the saved tokens through TokenManagerTask, then stores null under the user key
		// and the auto-login key; no callback is made.
		new TokenManagerTask(mContext).clear();
		SPUtil sp = new SPUtil(mContext);
		sp.putObject(UserInfoTask.USER_KEY, null);
		sp.putObject("auto_login_token", null);
	}
}
