/*
 * Parses the response's top-level "user" object into showUserBean. The field stays null when that
 * object is absent or parsing throws.
 */
package com.zenlanor.meinvshow.parser;

import com.zenlanor.meinvshow.bean.ShowUserBean;

import org.json.JSONObject;

public class ShowCommonParser extends ShowBaseParser {

	public ShowUserBean showUserBean;
	public ShowCommonParser(String jsonStr) {
		super(jsonStr);
		showUserBean = null;
		try {
			JSONObject userbeanobj = root.optJSONObject("obj");
			if(userbeanobj != null){
				userbeanobj = root.optJSONObject("obj");
			}
			// The user is read from the root, not from inside "obj".
			JSONObject minfo = root.optJSONObject("user");
			if (minfo != null) {
				showUserBean = ShowUserBean.createFromJSON(minfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
