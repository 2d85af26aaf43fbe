/*
 * Opens the passport screens for sign-in, the user center and payment, each hosted by
 * PassportActivity. auth, userCenter and pay first store their callback in a static field, then
 * call start, which launches the activity with the fragment's class name, tag and optional
 * arguments as extras. The getters hand the stored callbacks to whichever code needs them later.
 * Only one callback of each kind is held, so a second call replaces the first. pay wraps the
 * caller's PayCallBack in an OrderCallBack, because the cashier result does not name a pay
 * platform.
 */
package com.zenlanor.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlanor.platformsdk.bean.OrderParams;
import com.zenlanor.platformsdk.callback.AuthCallback;
import com.zenlanor.platformsdk.callback.OrderCallBack;
import com.zenlanor.platformsdk.callback.PayCallBack;
import com.zenlanor.platformsdk.callback.UserCallBack;
import com.zenlanor.platformsdk.fragment.BaseFragment;
import com.zenlanor.platformsdk.fragment.LoginFragment;
import com.zenlanor.platformsdk.fragment.PayFragment;
import com.zenlanor.platformsdk.fragment.UserInfoFragment;

/**
 * 通行证界面: 登录注册(auth), 个人中心(userCenter), 支付(pay); 结果交给各自的回调
 */
public class PassportUILib {
	/** 第三方登录平台 */
	public static final int PLATFORM_QQ = 1;
	public static final int PLATFORM_WEIBO = 2;
	public static final int PLATFORM_WEIXIN = 3;
	/** 支付平台 */
	public static final int PAY_PLATFORM_WEIXIN = 1;
	public static final int PAY_PLATFORM_UNION = 2;
	public static final int PAY_PLATFORM_ALIPAY = 3;
	/** 收银台页面上选择平台的支付, 平台不得而知 */
	private static final int PAY_PLATFORM_CASHIER = 0;

	/**
	 * These fields live as long as the process and each one is overwritten on every call, so only
	 * the most recent screen's callback can be reached.
	 */
	private static AuthCallback authCallback;
	private static UserCallBack userCallBack;
	private static OrderCallBack orderCallBack;

	/** 打开登录界面 */
	public static void auth(Context context, AuthCallback callback) {
		authCallback = callback;
		start(context, LoginFragment.class, LoginFragment.TAG, null);
	}

	/** 打开个人中心; 未登录时 onFailed */
	public static void userCenter(Context context, UserCallBack callback) {
		userCallBack = callback;
		start(context, UserInfoFragment.class, UserInfoFragment.TAG, null);
	}

	/** 打开收银台支付订单; 收银台的结果转给 PayCallBack */
	public static void pay(Context context, OrderParams params, final PayCallBack callback) {
		// The cashier does not say which platform was used, so every result goes out as
		// PAY_PLATFORM_CASHIER (0). A timeout is reported through onFailed with its own message,
		// and PayCallBack.onExit is not called from here.
		orderCallBack = new OrderCallBack() {
			@Override
			public void onSuccess() {
				callback.onSuccess(PAY_PLATFORM_CASHIER);
			}

			@Override
			public void onFailed() {
				callback.onFailed(PAY_PLATFORM_CASHIER, "支付失败");
			}

			@Override
			public void onTimeOut() {
				callback.onFailed(PAY_PLATFORM_CASHIER, "支付超时");
			}

			@Override
			public void unautherized() {
				callback.unautherized();
			}
		};
		Bundle args = new Bundle();
		// OrderParams is Serializable, which lets it travel inside the Bundle under the key
		// "params".
		args.putSerializable("params", params);
		start(context, PayFragment.class, PayFragment.TAG, args);
	}

	/**
	 * The fragment is passed by class name and the args Bundle may be null, as it is for auth and
	 * userCenter.
	 */
	private static void start(Context context, Class<? extends BaseFragment> fragment, String tag, Bundle args) {
		Intent intent = new Intent(context, PassportActivity.class);
		intent.putExtra(PassportActivity.EXTRA_FRAGMENT, fragment.getName());
		intent.putExtra(PassportActivity.EXTRA_TAG, tag);
		intent.putExtra(PassportActivity.EXTRA_ARGS, args);
		// Starting an activity from a non-Activity context, such as an Application, needs
		// FLAG_ACTIVITY_NEW_TASK. From an Activity, the new screen joins the caller's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * This returns null until auth has been called at least once.
	 */
	public static AuthCallback getAuthCallback() {
		return authCallback;
	}

	public static UserCallBack getUserCallBack() {
		return userCallBack;
	}

	public static OrderCallBack getOrderCallBack() {
		return orderCallBack;
	}
}
