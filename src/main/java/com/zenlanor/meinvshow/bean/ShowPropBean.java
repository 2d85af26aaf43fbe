/*
 * Builds one shop prop from its JSON object through createFromJSON, copying the id, name, level
 * requirement and description as text. The class is Serializable, so a prop can be put into an
 * Intent or a Bundle.
 */
package com.zenlanor.meinvshow.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One prop of the shop (prop.action): propId "1" and "2" are the two VIPs; mdescription lists
 * its rights separated by ';'.
 */
public class ShowPropBean implements Serializable {
	private String propId;
	private String propName;
	private String levelReq;
	private String mdescription;

	public String getPropId() {
		return propId;
	}
	public String getPropName() {
		return propName;
	}
	public String getLevelReq() {
		return levelReq;
	}
	public String getMdescription() {
		return mdescription;
	}

	public static ShowPropBean createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ShowPropBean bean = new ShowPropBean();
		bean.propId = jsonObject.optString("propId");
		bean.propName = jsonObject.optString("propName");
		bean.levelReq = jsonObject.optString("levelReq");
		// optString turns a missing key into an empty string, so after parsing no field is null.
		bean.mdescription = jsonObject.optString("mdescription");
		return bean;
	}
}
