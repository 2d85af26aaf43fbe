/*
 * Builds a ShowPayStatusBean from "obj" and, when present, a ShowUserBean from the top-level
 * "user" object.
 */
package com.zenlanor.meinvshow.parser;

import com.zenlanor.meinvshow.bean.ShowPayStatusBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;

import org.json.JSONObject;

public class ShowPayStatusParser extends ShowBaseParser {

	public ShowPayStatusBean bean;
	public ShowUserBean showUserBean;
	public ShowPayStatusParser(String jsonStr) {
		super(jsonStr);
		showUserBean = null;
		try {
			JSONObject obj = root.optJSONObject("obj");
			bean = ShowPayStatusBean.createFromJSON(obj);
			
			// This runs only if the bean step did not throw, so a failure there also leaves
			// showUserBean null.
			JSONObject minfo = root.optJSONObject("user");
			if(minfo != null){
				showUserBean = ShowUserBean.createFromJSON(minfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
