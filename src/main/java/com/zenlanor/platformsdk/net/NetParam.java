/*
 * Builds the parameter sets for the passport requests. Most builders start from getDefaultParams
 * (appid and v=2), add their own fields to a HashMap and pass it to getRequestParams.
 * getRequestParams computes a sign over exactly those fields and copies them into a RequestParams.
 * The captcha and icon upload builders create a RequestParams directly, so those requests carry no
 * appid, v or sign. Any field on a signed request must be in the map before getRequestParams runs,
 * or the sign will not cover it.
 */
package com.zenlanor.platformsdk.net;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.bean.Token;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.utils.LOG;
import com.zenlanor.platformsdk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 该类用以构建网络请求的参数设置
 */
public class NetParam {
	/**
	 * The password is sent as Utils.md5 of the input. sid and validcode are both added only when
	 * validcode is non-empty, so a login without a captcha omits both.
	 */
	public static RequestParams getTokenParams(String username, String password, String validcode, String sid){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("username", username);
		sort.put("password", Utils.md5(password));
		if(Utils.isNotEmpty(validcode)){
			sort.put("sid", sid);
			sort.put("validcode", validcode);
			
		}
		return getRequestParams(sort);
	}
	
	public static RequestParams otherLoginParams(String openId,String platform,String nickName){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("open_id", openId);
		sort.put("name", platform);
		sort.put("nickname", nickName);
		return getRequestParams(sort);
	}
	
	/**
	 * Unsigned: only sid, with no default fields and no sign.
	 */
	public static RequestParams getCaptchaParams(String sid){
		RequestParams sort = new RequestParams();
		sort.put("sid", sid);
		return sort;
	}
	
	/**
	 * Same as getCaptchaParams plus refresh=1, and likewise unsigned.
	 */
	public static RequestParams getRefreshCaptchaParams(String sid){
		RequestParams sort = new RequestParams();
		sort.put("sid", sid);
		sort.put("refresh", "1");
		return sort;
	}
	
	public static RequestParams getSessionidParams(){
		HashMap<String, String> sort = getDefaultParams();
		return getRequestParams(sort);
	}
	
	public static RequestParams getMobileRegisterParams(String mobile,String password,String mobileVerifyCode,String sid){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("mobile", mobile);
		sort.put("password", password);
		sort.put("mobile_verify_code", mobileVerifyCode);
		sort.put("sid", sid);
		return getRequestParams(sort);
	}
	
	public static RequestParams getAuthTokenParams(String ppinf17173,String pprdig17173,String ppmdig17173,String timestamp){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("ppinf17173", ppinf17173);
		sort.put("pprdig17173", pprdig17173);
		sort.put("ppmdig17173", ppmdig17173);
		sort.put("timestamp", timestamp);
		return getRequestParams(sort);
	}
	
	public static RequestParams getUserInfoParams(String uid){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		return getRequestParams(sort);
	}
	
	public static RequestParams getUserNameChangeParams(String uid, String username){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("username", username);
		return getRequestParams(sort);
	}
	
	public static RequestParams getNickNameChangeParams(String uid, String nickname){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("nickname", nickname);
		return getRequestParams(sort);
	}
	
	public static RequestParams getUserAgreementParams(){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("only_mtime", "0");
		return getRequestParams(sort);
	}
	
	public static RequestParams getMessageByRegisterParams(String sid, String phoneNum){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("sid", sid);
		sort.put("mobile", phoneNum);
		return getRequestParams(sort);
	}
	
	/**
	 * "_" carries the caller's timestamp and is signed like any other field; "_" sorts before the
	 * lowercase keys in sortParams.
	 */
	public static RequestParams getQueryAccountParams(String account, String timestamp){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("field", "mobile");
		sort.put("value", account);
		sort.put("_", timestamp);
		return getRequestParams(sort);
	}
	
	public static RequestParams getMessageByUnbindMobileParams(String uid, String domain){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("domain", domain);
		return getRequestParams(sort);
	}
	
	public static RequestParams getUnbindMobileParams(String uid, String domain,String mobile, String mobileVerifyCode){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("domain", domain);
		sort.put("mobile_verify_code", mobileVerifyCode);
		sort.put("mobile", mobile);
		return getRequestParams(sort);
	}
	
	public static RequestParams getBindMobileParams(String uid, String domain,String mobile, String mobileVerifyCode){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("mobile", mobile);
		sort.put("domain", domain);
		sort.put("mobile_verify_code", mobileVerifyCode);
		return getRequestParams(sort);
	}
	
	public static RequestParams getMessageByBindMobileParams(String mobile){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("mobile", mobile);
		return getRequestParams(sort);
	}
	
	public static RequestParams getMessageByFindPasswordParams(String sid,String mobile){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("mobile", mobile);
		sort.put("sid", sid);
		return getRequestParams(sort);
	}
	
	public static RequestParams getMessageByChangePasswordParams(String mobile){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("mobile", mobile);
		return getRequestParams(sort);
	}
	
	
	public static RequestParams getChangePasswordParams(String uid, String domain,String password, String mobileVerifyCode,String mobile){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("domain", domain);
		sort.put("password", password);
		sort.put("mobile_verify_code", mobileVerifyCode);
		sort.put("mobile", mobile);
		return getRequestParams(sort);
	}
	
	public static RequestParams getInitPasswordParams(String uid, String domain,String password){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("domain", domain);
		sort.put("password", password);
		return getRequestParams(sort);
	}
	
	public static RequestParams getAuthMessageByFindPasswordParams(String mobile,String mobileVerifyCode,String newPassword){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("mobile", mobile);
		sort.put("mobile_verify_code", mobileVerifyCode);
		sort.put("password", newPassword);
		return getRequestParams(sort);
	}
	
	public static RequestParams getCheckAccountBindMobileParams(String sid,String username){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("sid", sid);
		sort.put("username", username);
		return getRequestParams(sort);
	}
	
	/**
	 * type is fixed to "old" here and to "bind" in getBindEmailParams; both send the same
	 * uid/domain pair.
	 */
	public static RequestParams getUnBindEmailParams(String uid,String domain){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("domain", domain);
		sort.put("type", "old");
		return getRequestParams(sort);
	} 
	
	public static RequestParams getBindEmailParams(String uid,String domain,String email){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		sort.put("domain", domain);
		sort.put("type", "bind");
		sort.put("email", email);
		return getRequestParams(sort);
	}
	
	public static RequestParams getRefreshTokenParams(String clientKey){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("client_key", clientKey);
		return getRequestParams(sort);
	}
	
	/**
	 * Multipart form: the three token values go in as plain fields and img as a stream named
	 * img.jpg. No defaults or sign are added, and token must be non-null.
	 */
	public static RequestParams getChangeUserIconParams(Token token, ByteArrayInputStream img){
		RequestParams sort = new RequestParams();
		sort.put("ppinf17173", token.getPpinf17173());
		sort.put("pprdig17173", token.getPprdig17173());
		sort.put("ppmdig17173", token.getPpmdig17173());
		sort.put("img", img, "img.jpg");
		return sort;
	}
	
	public static RequestParams getUserIconParams(String uid){
		HashMap<String, String> sort = getDefaultParams();
		sort.put("uid", uid);
		return getRequestParams(sort);
	}
	
	/**
	 * Returns a new map on each call, so builders can add fields without affecting one another.
	 * appid is read from PassportLib.mAppid at call time, not cached.
	 */
	private static HashMap<String, String> getDefaultParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", PassportLib.mAppid);
		params.put("v", "2");
		return params;
	}
	
	private static RequestParams getRequestParams(HashMap<String, String> params){
		// The sign is md5(sortParams(params) + PassportLib.mAppKey). It is computed before "sign"
		// is added, so it never covers itself. A null value enters the sign string as "null".
		String sign = Utils.md5(NetParam.sortParams(params)
				+ PassportLib.mAppKey);
		RequestParams sort = new RequestParams();
		// Copy order follows HashMap iteration and is unspecified; only the sorted form used for
		// the sign has a fixed order.
		for(String param : params.keySet()){
			sort.add(param, params.get(param));
			// only the key is logged; values may hold passwords or tokens
			LOG.e(param);
			
		}
		sort.add("sign", sign);
		LOG.e("sign=="+sign+"')");
		return sort;
	}
	
	/**
	 * Sorts keys in natural String order and concatenates each key and value with no separators.
	 * For example, {v=2, appid=A, uid=7} gives "appidAuid7v2". For getQueryAccountParams the key
	 * order is "_", appid, field, v, value.
	 */
	private static String sortParams(HashMap<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		String prestr = "";
		Collections.sort(keys);
		for (String key : keys) {
			String value = params.get(key);
			prestr = prestr + key + value;
		}
		return prestr;
	}
	
}
