/*
 * Holds one report of device and app values: a fixed set of string fields plus a list of events.
 * Each field has a protected getter and setter pair that stores or returns the value exactly as
 * given, with no checks, defaults or conversion. Because the class is package-private, only code
 * in this package can create it or reach these accessors.
 */
package com.zenlanor.statistics;

import java.util.ArrayList;

class AnalysisData {
	/**
	 * Every string field starts as null and stays null until its setter is called, so any unset
	 * field prints as "null" in toString.
	 */
	private String userId;
	private String guid;
	private String imei;
	private String module;
	private String sr;
	private String density;
	private String mac;
	private String udid;
	private String advertid;
	private String vendorid;
	private String ismobile;
	private String isp;
	private String ip;
	private String netType;
	private String netStatus;
	private String sim;
	private String tel;
	private String longitude;
	private String latitude;
	private String platform;
	private String os;
	private String iscrack;
	private String ln;
	private String timezone;
	private String channel;
	private String appid;
	private String appver;
	private String sdkver;
	/**
	 * This list is the only non-string field, and it is the one whose setter name, setEvent,
	 * differs from its getter name.
	 */
	private ArrayList<Event> events;

	/**
	 * Like every accessor here, this returns the field as it is, which may be null if the setter
	 * was never called.
	 */
	protected String getUserId() {
		return userId;
	}

	/**
	 * Like every setter here, this stores any value, including null or an empty string, without
	 * validation.
	 */
	protected void setUserId(String userId) {
		this.userId = userId;
	}

	protected String getGuid() {
		return guid;
	}

	protected void setGuid(String guid) {
		this.guid = guid;
	}

	protected String getImei() {
		return imei;
	}

	protected void setImei(String imei) {
		this.imei = imei;
	}

	protected String getModule() {
		return module;
	}

	protected void setModule(String module) {
		this.module = module;
	}

	protected String getSr() {
		return sr;
	}

	protected void setSr(String sr) {
		this.sr = sr;
	}

	protected String getDensity() {
		return density;
	}

	protected void setDensity(String density) {
		this.density = density;
	}

	protected String getMac() {
		return mac;
	}

	protected void setMac(String mac) {
		this.mac = mac;
	}

	protected String getUdid() {
		return udid;
	}

	protected void setUdid(String udid) {
		this.udid = udid;
	}

	protected String getAdvertid() {
		return advertid;
	}

	protected void setAdvertid(String advertid) {
		this.advertid = advertid;
	}

	protected String getVendorid() {
		return vendorid;
	}

	protected void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}

	protected String getIsmobile() {
		return ismobile;
	}

	protected void setIsmobile(String ismobile) {
		this.ismobile = ismobile;
	}

	protected String getIsp() {
		return isp;
	}

	protected void setIsp(String isp) {
		this.isp = isp;
	}

	protected String getIp() {
		return ip;
	}

	protected void setIp(String ip) {
		this.ip = ip;
	}

	protected String getNetType() {
		return netType;
	}

	protected void setNetType(String netType) {
		this.netType = netType;
	}

	protected String getNetStatus() {
		return netStatus;
	}

	protected void setNetStatus(String netStatus) {
		this.netStatus = netStatus;
	}

	protected String getSim() {
		return sim;
	}

	protected void setSim(String sim) {
		this.sim = sim;
	}

	protected String getTel() {
		return tel;
	}

	protected void setTel(String tel) {
		this.tel = tel;
	}

	protected String getLongitude() {
		return longitude;
	}

	protected void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	protected String getLatitude() {
		return latitude;
	}

	protected void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	protected String getPlatform() {
		return platform;
	}

	protected void setPlatform(String platform) {
		this.platform = platform;
	}

	protected String getOs() {
		return os;
	}

	protected void setOs(String os) {
		this.os = os;
	}

	protected String getIscrack() {
		return iscrack;
	}

	protected void setIscrack(String iscrack) {
		this.iscrack = iscrack;
	}

	protected String getLn() {
		return ln;
	}

	protected void setLn(String ln) {
		this.ln = ln;
	}

	protected String getTimezone() {
		return timezone;
	}

	protected void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	protected String getChannel() {
		return channel;
	}

	protected void setChannel(String channel) {
		this.channel = channel;
	}

	protected String getAppid() {
		return appid;
	}

	protected void setAppid(String appid) {
		this.appid = appid;
	}

	protected String getAppver() {
		return appver;
	}

	protected void setAppver(String appver) {
		this.appver = appver;
	}

	protected String getSdkver() {
		return sdkver;
	}

	protected void setSdkver(String sdkver) {
		this.sdkver = sdkver;
	}

	/**
	 * This returns the stored list itself, so adding to or removing from the result changes this
	 * report's events.
	 */
	protected ArrayList<Event> getEvents() {
		return events;
	}

	/**
	 * This keeps the caller's list by reference, so later changes the caller makes to that list
	 * show up here and in toString.
	 */
	protected void setEvent(ArrayList<Event> event) {
		this.events = event;
	}

	@Override
	public String toString() {
		// Every field is listed in declaration order. The events part uses ArrayList's own
		// formatting, "[a, b]", which prints each element with that element's toString, or prints
		// "null" if no list was set.
		return "AnalysisData [userId=" + userId + ", guid=" + guid + ", imei="
				+ imei + ", module=" + module + ", sr=" + sr + ", density="
				+ density + ", mac=" + mac + ", udid=" + udid + ", advertid="
				+ advertid + ", vendorid=" + vendorid + ", ismobile="
				+ ismobile + ", isp=" + isp + ", ip=" + ip + ", netType="
				+ netType + ", netStatus=" + netStatus + ", sim=" + sim
				+ ", tel=" + tel + ", longitude=" + longitude + ", latitude="
				+ latitude + ", platform=" + platform + ", os=" + os
				+ ", iscrack=" + iscrack + ", ln=" + ln + ", timezone="
				+ timezone + ", channel=" + channel + ", appid=" + appid
				+ ", appver=" + appver + ", sdkver=" + sdkver + ", events="
				+ events + "]";
	}

}
