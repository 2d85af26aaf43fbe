/*
 * Wraps one show API answer: the constructor parses the text once, keeps the root for subclasses
 * to read their own fields from, and copies the envelope's code and msg. isSucc then tells a
 * caller whether to read data or show msg.
 */
package com.zenlanor.meinvshow.parser;

import org.json.JSONObject;

/**
 * Base of the show API parsers: reads the envelope {"code","msg",...} and keeps the root object
 * for the subclass. Text that is empty or not a JSON object gives an empty root, so code and msg
 * are "" and never null.
 */
public class ShowBaseParser {

	public static final String CODE_SUCC = "000000";

	protected JSONObject root;
	private String code;
	private String msg;

	public ShowBaseParser(String json) {
		try {
			// Catching Exception rather than only JSONException means null text also ends up with
			// the empty root.
			root = new JSONObject(json);
		} catch (Exception e) {
			root = new JSONObject();
		}
		code = root.optString("code");
		msg = root.optString("msg");
	}

	public boolean isSucc() {
		// The code is compared as text, so a numeric code such as 0 (which optString gives as "0")
		// never counts as success.
		return CODE_SUCC.equals(code);
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
