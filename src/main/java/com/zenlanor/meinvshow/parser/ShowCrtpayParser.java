/*
 * Builds a ShowCrtpayBean from the response's "obj" object. bean stays null if that call throws.
 */
package com.zenlanor.meinvshow.parser;

import com.zenlanor.meinvshow.bean.ShowCrtpayBean;

import org.json.JSONObject;

public class ShowCrtpayParser extends ShowBaseParser {

	public ShowCrtpayBean bean;
	public ShowCrtpayParser(String jsonStr) {
		super(jsonStr);
		
		try {
			JSONObject obj = root.optJSONObject("obj");
			bean = ShowCrtpayBean.createFromJSON(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
