/*
 * Carries the user's profile through three forms: a show API JSON object (createFromJSON), a row
 * of the local user table (createFromCursor) and the ContentValues written to that table
 * (buildContentValues). All three use the same twenty key names, so a bean written with
 * buildContentValues and read back with createFromCursor returns field for field. Every field is a
 * String, including the levels and counts, so callers parse the numbers themselves. Because the
 * class is Serializable, the bean can travel inside an Intent or a Bundle.
 */
package com.zenlanor.meinvshow.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The signed-in user's show profile: coins (jinbi), beans (jindou), anchor and fan levels. The
 * fields are the columns of ShowUserBeanProvider and the keys of the show API's user object; all
 * are text, the levels numeric text.
 */
public class ShowUserBean implements Serializable {
	/**
	 * Each field name is both the JSON key and the column name. Renaming one means changing all
	 * three methods below and the table's column together, or the value silently stops
	 * round-tripping.
	 */
	private String jinbi;
	private String icon;
	private String masterLevel;
	private String masterId;
	private String status;
	private String fanLevel;
	private String fanOffset;
	private String nextFanLevel;
	private String masterNick;
	private String sign;
	private String receiveFlag;
	private String cover;
	private String nextMasterLevel;
	private String userId;
	private String masterNo;
	private String liveLimit;
	private String domain;
	private String userName;
	private String jindou;
	private String masterOffset;

	public String getJinbi() {
		return jinbi;
	}
	public void setJinbi(String jinbi) {
		this.jinbi = jinbi;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getMasterLevel() {
		return masterLevel;
	}
	public void setMasterLevel(String masterLevel) {
		this.masterLevel = masterLevel;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getFanLevel() {
		return fanLevel;
	}
	public void setFanLevel(String fanLevel) {
		this.fanLevel = fanLevel;
	}
	public String getFanOffset() {
		return fanOffset;
	}
	public void setFanOffset(String fanOffset) {
		this.fanOffset = fanOffset;
	}
	public String getNextFanLevel() {
		return nextFanLevel;
	}
	public void setNextFanLevel(String nextFanLevel) {
		this.nextFanLevel = nextFanLevel;
	}
	public String getMasterNick() {
		return masterNick;
	}
	public void setMasterNick(String masterNick) {
		this.masterNick = masterNick;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getReceiveFlag() {
		return receiveFlag;
	}
	public void setReceiveFlag(String receiveFlag) {
		this.receiveFlag = receiveFlag;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getNextMasterLevel() {
		return nextMasterLevel;
	}
	public void setNextMasterLevel(String nextMasterLevel) {
		this.nextMasterLevel = nextMasterLevel;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMasterNo() {
		return masterNo;
	}
	public void setMasterNo(String masterNo) {
		this.masterNo = masterNo;
	}
	public String getLiveLimit() {
		return liveLimit;
	}
	public void setLiveLimit(String liveLimit) {
		this.liveLimit = liveLimit;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getJindou() {
		return jindou;
	}
	public void setJindou(String jindou) {
		this.jindou = jindou;
	}
	public String getMasterOffset() {
		return masterOffset;
	}
	public void setMasterOffset(String masterOffset) {
		this.masterOffset = masterOffset;
	}

	/**
	 * Null for a null object, which tells the callers that the reply held no user.
	 */
	public static ShowUserBean createFromJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		// Each key is read with optString, so a missing key gives an empty string, never null. A
		// bean built from JSON therefore has no null fields, unlike one read from a cursor.
		ShowUserBean bean = new ShowUserBean();
		bean.setJinbi(jsonObject.optString("jinbi"));
		bean.setIcon(jsonObject.optString("icon"));
		bean.setMasterLevel(jsonObject.optString("masterLevel"));
		bean.setMasterId(jsonObject.optString("masterId"));
		bean.setStatus(jsonObject.optString("status"));
		bean.setFanLevel(jsonObject.optString("fanLevel"));
		bean.setFanOffset(jsonObject.optString("fanOffset"));
		bean.setNextFanLevel(jsonObject.optString("nextFanLevel"));
		bean.setMasterNick(jsonObject.optString("masterNick"));
		bean.setSign(jsonObject.optString("sign"));
		bean.setReceiveFlag(jsonObject.optString("receiveFlag"));
		bean.setCover(jsonObject.optString("cover"));
		bean.setNextMasterLevel(jsonObject.optString("nextMasterLevel"));
		bean.setUserId(jsonObject.optString("userId"));
		bean.setMasterNo(jsonObject.optString("masterNo"));
		bean.setLiveLimit(jsonObject.optString("liveLimit"));
		bean.setDomain(jsonObject.optString("domain"));
		bean.setUserName(jsonObject.optString("userName"));
		bean.setJindou(jsonObject.optString("jindou"));
		bean.setMasterOffset(jsonObject.optString("masterOffset"));
		return bean;
	}

	/**
	 * Reads the row the cursor is on, without moving it.
	 */
	public static ShowUserBean createFromCursor(Cursor cursor) {
		// The cursor must already sit on a row, for example after moveToFirst returns true. This
		// method neither moves nor closes the cursor, so the caller keeps ownership and must close
		// it.
		if (cursor == null) {
			return null;
		}
		ShowUserBean bean = new ShowUserBean();
		// Each column is looked up by name with getColumnIndex, so the query's projection must
		// include all twenty columns. A SQL NULL comes back as a null field.
		bean.setJinbi(cursor.getString(cursor.getColumnIndex("jinbi")));
		bean.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		bean.setMasterLevel(cursor.getString(cursor.getColumnIndex("masterLevel")));
		bean.setMasterId(cursor.getString(cursor.getColumnIndex("masterId")));
		bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		bean.setFanLevel(cursor.getString(cursor.getColumnIndex("fanLevel")));
		bean.setFanOffset(cursor.getString(cursor.getColumnIndex("fanOffset")));
		bean.setNextFanLevel(cursor.getString(cursor.getColumnIndex("nextFanLevel")));
		bean.setMasterNick(cursor.getString(cursor.getColumnIndex("masterNick")));
		bean.setSign(cursor.getString(cursor.getColumnIndex("sign")));
		bean.setReceiveFlag(cursor.getString(cursor.getColumnIndex("receiveFlag")));
		bean.setCover(cursor.getString(cursor.getColumnIndex("cover")));
		bean.setNextMasterLevel(cursor.getString(cursor.getColumnIndex("nextMasterLevel")));
		bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		bean.setMasterNo(cursor.getString(cursor.getColumnIndex("masterNo")));
		bean.setLiveLimit(cursor.getString(cursor.getColumnIndex("liveLimit")));
		bean.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
		bean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
		bean.setJindou(cursor.getString(cursor.getColumnIndex("jindou")));
		bean.setMasterOffset(cursor.getString(cursor.getColumnIndex("masterOffset")));
		return bean;
	}

	/**
	 * Column names match those read by createFromCursor.
	 */
	public static ContentValues buildContentValues(ShowUserBean bean) {
		// Every field is put, null ones included, so an update with these values overwrites all
		// twenty columns. The bean must not be null, since each getter is called on it directly.
		ContentValues values = new ContentValues();
		values.put("jinbi", bean.getJinbi());
		values.put("icon", bean.getIcon());
		values.put("masterLevel", bean.getMasterLevel());
		values.put("masterId", bean.getMasterId());
		values.put("status", bean.getStatus());
		values.put("fanLevel", bean.getFanLevel());
		values.put("fanOffset", bean.getFanOffset());
		values.put("nextFanLevel", bean.getNextFanLevel());
		values.put("masterNick", bean.getMasterNick());
		values.put("sign", bean.getSign());
		values.put("receiveFlag", bean.getReceiveFlag());
		values.put("cover", bean.getCover());
		values.put("nextMasterLevel", bean.getNextMasterLevel());
		values.put("userId", bean.getUserId());
		values.put("masterNo", bean.getMasterNo());
		values.put("liveLimit", bean.getLiveLimit());
		values.put("domain", bean.getDomain());
		values.put("userName", bean.getUserName());
		values.put("jindou", bean.getJindou());
		values.put("masterOffset", bean.getMasterOffset());
		return values;
	}
}
