/*
 * Turns the passport's JSON replies into beans. Every parser first runs base, which copies the
 * shared status and msg fields, then reads its own fields with optString, so a missing field
 * becomes empty text and only a missing status makes the parse throw JSONException. No parser
 * checks the status value, so a failed reply still yields a filled bean whose other fields are
 * usually empty. Replies that carry nothing beyond status and msg go through parseBaseBean.
 */
package com.zenlanor.platformsdk.net;

import com.zenlanor.platformsdk.bean.BaseBean;
import com.zenlanor.platformsdk.bean.Captcha;
import com.zenlanor.platformsdk.bean.CheckMobile;
import com.zenlanor.platformsdk.bean.Message;
import com.zenlanor.platformsdk.bean.Session;
import com.zenlanor.platformsdk.bean.Token;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.bean.UserAgreement;
import com.zenlanor.platformsdk.bean.UserIcon;
import com.zenlanor.platformsdk.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析通行证接口的返回: 每个返回都是 {"status":"1"(成功)|其他, "msg":..., 其余字段}
 */
public class NetParse {

	/**
	 * Generic so each caller gets its own bean subtype back without a cast; it fills the bean in
	 * place and returns that same instance.
	 */
	private static <T extends BaseBean> T base(T bean, JSONObject obj) throws JSONException {
		// getString throws when "status" is absent, the parse's one hard requirement; msg, read
		// with optString, falls back to empty text.
		bean.setStatus(obj.getString("status"));
		bean.setMsg(obj.optString("msg"));
		return bean;
	}

	public static BaseBean parseBaseBean(JSONObject obj) throws JSONException {
		return base(new BaseBean(), obj);
	}

	/**
	 * Registration, username change and mobile binding answer only status and msg, so these three
	 * share parseBaseBean.
	 */
	public static BaseBean parseMobileRegister(JSONObject obj) throws JSONException {
		return parseBaseBean(obj);
	}

	public static BaseBean parseUserNameChange(JSONObject obj) throws JSONException {
		return parseBaseBean(obj);
	}

	public static BaseBean parseBindMobile(JSONObject obj) throws JSONException {
		return parseBaseBean(obj);
	}

	public static Session parseSessionId(JSONObject obj) throws JSONException {
		Session session = base(new Session(), obj);
		session.setSessionId(obj.optString("sid"));
		return session;
	}

	/** status "10": 需要验证码 */
	public static Token parseLoginToken(JSONObject obj) throws JSONException {
		// The four token values each read as empty text when a reply leaves them out, for example
		// one that asks for a captcha.
		Token token = base(new Token(), obj);
		token.setPpinf17173(obj.optString("ppinf17173"));
		token.setPprdig17173(obj.optString("pprdig17173"));
		token.setPpmdig17173(obj.optString("ppmdig17173"));
		token.setClient_key(obj.optString("client_key"));
		return token;
	}

	public static UserInfo parseAuthToken(JSONObject obj) throws JSONException {
		UserInfo info = base(new UserInfo(), obj);
		info.setUid(obj.optString("uid"));
		info.setUsername(obj.optString("username"));
		return info;
	}

	public static Captcha parseCaptcha(JSONObject obj) throws JSONException {
		Captcha captcha = base(new Captcha(), obj);
		captcha.setUrl(obj.optString("url"));
		return captcha;
	}

	public static UserAgreement parseUserAgreement(JSONObject obj) throws JSONException {
		UserAgreement agreement = base(new UserAgreement(), obj);
		agreement.setAgreement(obj.optString("agreement"));
		return agreement;
	}

	public static Message parseAllMessage(JSONObject obj) throws JSONException {
		Message message = base(new Message(), obj);
		message.setCodehash(obj.optString("codehash"));
		return message;
	}

	public static User parseUserInfo(JSONObject obj) throws JSONException {
		User user = base(new User(), obj);
		user.setUid(obj.optString("uid"));
		user.setUsername(obj.optString("username"));
		user.setNickname(obj.optString("nickname"));
		user.setDomain(obj.optString("domain"));
		user.setMobile(obj.optString("mobile"));
		user.setEmail(obj.optString("email"));
		// Only the exact text "1" counts as bound; "0", any other value or a missing field all
		// give false.
		user.setBindMobile("1".equals(obj.optString("safe_status_mobile")));
		user.setBindEmail("1".equals(obj.optString("safe_status_email")));
		// optBoolean gives false when the field is absent or not a boolean, and org.json also
		// accepts the text "true" here.
		user.setUsernameMutable(obj.optBoolean("username_mutable"));
		user.setNicknameMutable(obj.optBoolean("nickname_mutable"));
		return user;
	}

	public static CheckMobile parseCheckMobile(JSONObject obj) throws JSONException {
		CheckMobile check = base(new CheckMobile(), obj);
		check.setMobile(obj.optString("mobile"));
		return check;
	}

	public static UserIcon parseUserIcon(JSONObject obj) throws JSONException {
		UserIcon icon = base(new UserIcon(), obj);
		icon.setAvatar(obj.optString("avatar"));
		return icon;
	}
}
