/*
 * Serializable account record with fifteen string fields that moves between three forms: a
 * database Cursor row, a JSON object, and ContentValues for writing back. All three mappings use
 * the same fifteen column and key names, so a record written with buildContentValues reads back
 * through createFromCursor under the same names. The getters and setters only read and write the
 * fields.
 */
package com.zenlanor.meinvshow.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PPUserBean implements Serializable {
	/**
	 * Every field is kept as a string exactly as received, with no conversion to boolean or number
	 * here.
	 */
	private String islogin;
	private String pptime;
	private String domain;
	private String email;
	private String mobile;
	private String nickname;
	private String safe_status_email;
	private String safe_status_mobile;
	private String safe_status_qq;
	private String safe_status_question;
	private String uid;
	private String username;
	private String ppinf;
	private String ppmdig;
	private String pprdig;
	
	public String getIslogin() {
		return islogin;
	}
	public void setIslogin(String islogin) {
		this.islogin = islogin;
	}
	public String getPptime() {
		return pptime;
	}
	public void setPptime(String pptime) {
		this.pptime = pptime;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getSafe_status_email() {
		return safe_status_email;
	}
	public void setSafe_status_email(String safe_status_email) {
		this.safe_status_email = safe_status_email;
	}
	public String getSafe_status_mobile() {
		return safe_status_mobile;
	}
	public void setSafe_status_mobile(String safe_status_mobile) {
		this.safe_status_mobile = safe_status_mobile;
	}
	public String getSafe_status_qq() {
		return safe_status_qq;
	}
	public void setSafe_status_qq(String safe_status_qq) {
		this.safe_status_qq = safe_status_qq;
	}
	public String getSafe_status_question() {
		return safe_status_question;
	}
	public void setSafe_status_question(String safe_status_question) {
		this.safe_status_question = safe_status_question;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPpinf() {
		return ppinf;
	}
	public void setPpinf(String ppinf) {
		this.ppinf = ppinf;
	}
	public String getPpmdig() {
		return ppmdig;
	}
	public void setPpmdig(String ppmdig) {
		this.ppmdig = ppmdig;
	}
	public String getPprdig() {
		return pprdig;
	}
	public void setPprdig(String pprdig) {
		this.pprdig = pprdig;
	}
	
	/**
	 * Reads only the cursor's current row, so the caller must first move it to a valid row.
	 * getColumnIndex gives -1 for a column missing from the result, so the query must select all
	 * fifteen columns.
	 */
	public static PPUserBean createFromCursor(Cursor cursor) {
		if(cursor==null){
			return null;
		}
		PPUserBean bean = new PPUserBean();
		
		// These column names must match the table schema and the keys used in buildContentValues.
		bean.setIslogin(cursor.getString(cursor.getColumnIndex("islogin")));
		bean.setPptime(cursor.getString(cursor.getColumnIndex("pptime")));
		bean.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
		bean.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		bean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
		bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
		bean.setSafe_status_email(cursor.getString(cursor.getColumnIndex("safe_status_email")));
		bean.setSafe_status_mobile(cursor.getString(cursor.getColumnIndex("safe_status_mobile")));
		bean.setSafe_status_qq(cursor.getString(cursor.getColumnIndex("safe_status_qq")));
		bean.setSafe_status_question(cursor.getString(cursor.getColumnIndex("safe_status_question")));
		bean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
		bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		bean.setPpinf(cursor.getString(cursor.getColumnIndex("ppinf")));
		bean.setPpmdig(cursor.getString(cursor.getColumnIndex("ppmdig")));
		bean.setPprdig(cursor.getString(cursor.getColumnIndex("pprdig")));
		
		return bean;
	}
	
	/**
	 * optString returns "" for a missing key, so every field of a bean built here ends up
	 * non-null.
	 */
	public static PPUserBean createFromJSON(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		PPUserBean bean = new PPUserBean();
		// The JSON keys are the same as the cursor column names, so a parsed response can be
		// stored through buildContentValues unchanged.
		bean.setIslogin(jsonObject.optString("islogin"));
		bean.setPptime(jsonObject.optString("pptime"));
		bean.setDomain(jsonObject.optString("domain"));
		bean.setEmail(jsonObject.optString("email"));
		bean.setMobile(jsonObject.optString("mobile"));
		bean.setNickname(jsonObject.optString("nickname"));
		bean.setSafe_status_email(jsonObject.optString("safe_status_email"));
		bean.setSafe_status_mobile(jsonObject.optString("safe_status_mobile"));
		bean.setSafe_status_qq(jsonObject.optString("safe_status_qq"));
		bean.setSafe_status_question(jsonObject.optString("safe_status_question"));
		bean.setUid(jsonObject.optString("uid"));
		bean.setUsername(jsonObject.optString("username"));
		bean.setPpinf(jsonObject.optString("ppinf"));
		bean.setPpmdig(jsonObject.optString("ppmdig"));
		bean.setPprdig(jsonObject.optString("pprdig"));
		return bean;
	}
	
	/**
	 * Maps each getter to the column name that createFromCursor reads, so bean must be non-null. A
	 * null field is put as a null entry, so that column is written as NULL rather than skipped.
	 */
	public static ContentValues buildContentValues(PPUserBean bean){
		ContentValues values = new ContentValues();
		
		values.put("islogin", bean.getIslogin());
		values.put("pptime", bean.getPptime());
		values.put("domain", bean.getDomain());
		values.put("email", bean.getEmail());
		values.put("mobile", bean.getMobile());
		values.put("nickname", bean.getNickname());
		values.put("safe_status_email", bean.getSafe_status_email());
		values.put("safe_status_mobile", bean.getSafe_status_mobile());
		values.put("safe_status_qq", bean.getSafe_status_qq());
		values.put("safe_status_question", bean.getSafe_status_question());
		values.put("uid", bean.getUid());
		values.put("username", bean.getUsername());
		values.put("ppinf", bean.getPpinf());
		values.put("ppmdig", bean.getPpmdig());
		values.put("pprdig", bean.getPprdig());
		
		return values;
	}
	
	
}
