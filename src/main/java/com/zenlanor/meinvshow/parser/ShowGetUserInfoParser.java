/*
 * Builds showuserbean from the response's "obj" object, unlike ShowCommonParser, which reads the
 * top-level "user". The field stays null if that step throws.
 */
package com.zenlanor.meinvshow.parser;

import com.zenlanor.meinvshow.bean.ShowUserBean;

import org.json.JSONObject;

public class ShowGetUserInfoParser extends ShowBaseParser {

	public ShowUserBean showuserbean;
	public ShowGetUserInfoParser(String jsonStr) {
		super(jsonStr);
		showuserbean = null;
		try {
			JSONObject userbeanobj = root.optJSONObject("obj");
			
			showuserbean = ShowUserBean.createFromJSON(userbeanobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
