/*
 * Builds the payment signature from a parameter map and a merchant key.
 */
package com.zenlanor.platformsdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EncryptUtil {

	/**
	 * 支付签名: 去掉空值及sign/sign_type, 按参数名排序拼成 k=v&k=v, 末尾加商户key后取md5
	 */
	public static String buildMysign(Map<String, String> params, String key) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order is case-sensitive, so upper-case names sort before lower-case ones.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			String v = params.get(k);
			if (v == null || v.length() == 0 || k.equalsIgnoreCase("sign") || k.equalsIgnoreCase("sign_type")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(k).append('=').append(v);
		}
		// Example: {b=2, a=1, sign=x, c=""} with key K hashes "a=1&b=2K"; the key follows the last
		// pair with no separator.
		return Utils.md5(sb.append(key).toString());
	}
}
