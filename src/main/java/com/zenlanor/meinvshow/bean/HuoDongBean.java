/*
 * Activity entry (creation time, picture, title, link) built from JSON in which all four keys are
 * required.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongBean {
	public long createTime;
	public String pic;
	public String title;
	public String url;
	

	public static HuoDongBean createFromJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		
		HuoDongBean huoDongBean = null;

		// getLong and getString throw on a missing or wrongly typed key; the catch logs the error
		// and returns null instead of a half-filled bean.
		try {
			huoDongBean = new HuoDongBean();
			huoDongBean.createTime = jsonObject.getLong("createTime");
			huoDongBean.title =  jsonObject.getString("title");
			huoDongBean.pic = jsonObject.getString("pic");
			huoDongBean.url = jsonObject.getString("url");
			
		} catch (JSONException e) {
			e.printStackTrace();
			huoDongBean = null;
		}
		
		return huoDongBean;
	}

}
