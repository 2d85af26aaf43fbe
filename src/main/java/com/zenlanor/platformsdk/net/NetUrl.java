/*
 * Gathers the passport and payment endpoint addresses, all built by string concatenation on
 * MainConfig.SERVER. The pay addresses are fixed constants, while each passport address comes from
 * a static method that appends its own path to BASE_URL on every call, so moving to another server
 * means changing only MainConfig.SERVER.
 */
package com.zenlanor.platformsdk.net;

import com.zenlanor.meinvshow.MainConfig;

/**
 * 通行证及支付平台的接口地址, 均取自 MainConfig.SERVER
 */
public class NetUrl {
	/** 通行证接口的根地址, 也是验证码相对地址的前缀 */
	public static final String BASE_URL = MainConfig.SERVER + "/passport";
	/** 防钓鱼时间戳 */
	public static final String PAY_TIME_URL = MainConfig.SERVER + "/pay/timestamp";
	/** 收银台 */
	public static final String PAY_CREATE_URL = MainConfig.SERVER + "/pay/create";
	/** 订单查询 */
	public static final String PAY_ORDER_URL = MainConfig.SERVER + "/pay/orders";

	/**
	 * With a server root S this returns S + "/passport/session"; every builder below follows the
	 * same pattern with its own path.
	 */
	public static String postSessionid() {
		return BASE_URL + "/session";
	}

	public static String getToken() {
		return BASE_URL + "/token";
	}

	public static String getCaptcha() {
		return BASE_URL + "/captcha";
	}

	public static String getAuthToken() {
		return BASE_URL + "/auth";
	}

	public static String getOtherLoginUrl() {
		return BASE_URL + "/oauth";
	}

	public static String getRefreshToken() {
		return BASE_URL + "/refresh";
	}

	public static String getUserInfo() {
		return BASE_URL + "/user/info";
	}

	public static String getUserIcon() {
		return BASE_URL + "/user/avatar";
	}

	public static String changeUserIcon() {
		return BASE_URL + "/user/avatar/upload";
	}

	public static String getUserNameChange() {
		return BASE_URL + "/user/username";
	}

	public static String getNickNameChange() {
		return BASE_URL + "/user/nickname";
	}

	public static String getBindMobile() {
		return BASE_URL + "/mobile/bind";
	}

	public static String getUnBindMobile() {
		return BASE_URL + "/mobile/unbind";
	}

	public static String getChangePassword() {
		return BASE_URL + "/password/change";
	}

	/**
	 * Password init, change and find share the /password prefix with the forget page and the
	 * mobile check below, so renaming that prefix touches all five.
	 */
	public static String getInitPasswordUrl() {
		return BASE_URL + "/password/init";
	}

	public static String findPassword() {
		return BASE_URL + "/password/find";
	}

	/** 找回密码的网页 */
	public static String forgetPasswordPage() {
		return BASE_URL + "/password/forget";
	}

	public static String checkAccountBindMobile() {
		return BASE_URL + "/password/check_mobile";
	}

	public static String postRegister() {
		return BASE_URL + "/register";
	}

	public static String getValidate() {
		return BASE_URL + "/validate";
	}

	public static String getUserAgreement() {
		return BASE_URL + "/agreement";
	}

	/**
	 * The SMS-code addresses differ only in the last segment, one per flow: register, unbind,
	 * bind, find password and change password.
	 */
	public static String getMessageByRegister() {
		return BASE_URL + "/sms/register";
	}

	public static String getMessageByUnbindMobile() {
		return BASE_URL + "/sms/unbind";
	}

	public static String getMessageByBindMobile() {
		return BASE_URL + "/sms/bind";
	}

	public static String getMessageByFindPassword() {
		return BASE_URL + "/sms/find_password";
	}

	public static String getMessageByChangePassword() {
		return BASE_URL + "/sms/change_password";
	}

	/**
	 * One address serves both email binding and unbinding; the URL alone does not tell the two
	 * apart.
	 */
	public static String getBindOrUnBindEmail() {
		return BASE_URL + "/email";
	}
}
