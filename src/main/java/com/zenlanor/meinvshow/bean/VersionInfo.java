/*
 * Holds the description of an available app update and converts it to and from JSON. The JSON keys
 * differ from the field names: ver maps to "version", type to "remind", freq to "remindCycle" and
 * info to "remark", while url keeps its name. md5 is never written or read by either JSON method;
 * it is only reachable through its getter and setter.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
	private String ver; // 发布版本号
	private String type; // 是否提示（强制升级或非强制升级）
	private String freq; // 更新提示频率
	private String info; // 更新提示说明
	private String url; // 升级后的文件下载路径
	private String md5; // 升级文件的md5字符串

	public String getVer() {
		return ver;
	}

	public String getType() {
		return type;
	}

	public String getFreq() {
		return freq;
	}

	public String getInfo() {
		return info;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFreq(String freq) {
		this.freq = freq;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Writes the five mapped keys and leaves md5 out. JSONObject.put with a null value removes the
	 * key, so an unset field is simply absent from the result.
	 */
	public static JSONObject buildJSONObject(VersionInfo vi)
			throws JSONException {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("version", vi.ver);
		jsonObj.put("remind", vi.type);
		jsonObj.put("remindCycle", vi.freq);
		jsonObj.put("remark", vi.info);
		jsonObj.put("url", vi.url);
		return jsonObj;
	}

	/**
	 * Null input gives null. Otherwise all five keys are required: getString throws JSONException
	 * on the first missing one, so a partial object produces no instance at all. Non-string values
	 * such as a numeric version are returned in their string form.
	 */
	public static VersionInfo createFromJSON(JSONObject json)
			throws JSONException {
		VersionInfo vi = null;
		if (json == null) {
			vi = null;
		} else {

			vi = new VersionInfo();
			vi.setVer(json.getString("version"));
			vi.setType(json.getString("remind"));
			vi.setFreq(json.getString("remindCycle"));
			vi.setInfo(json.getString("remark"));
			vi.setUrl(json.getString("url"));
		}
		return vi;
	}

	@Override
	public String toString() {
		return "VersionInfo [ver=" + ver + ", type=" + type + ", freq=" + freq
				+ ", info=" + info + ", url=" + url + ", md5=" + md5 + "]";
	}

}
