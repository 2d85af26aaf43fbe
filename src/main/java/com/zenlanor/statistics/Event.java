/*
 * Serializable value object for one recorded event, holding its database id and twelve text fields
 * that DBManager stores in the event table's columns. Every text field starts as an empty string,
 * so an event inserted without setting a field writes an empty string rather than null. eventId is
 * 0 until DBManager sets it from the generated row id.
 */
package com.zenlanor.statistics;

import java.io.Serializable;

class Event implements Serializable {
	/**
	 * 用于持久化存储数据库
	 */
	private static final long serialVersionUID = 998512387220863813L;
	private   int eventId;
	private   String currentEvent = "";
	private   String isFirst = "";
	private   String eventTime = "";
	private   String duration = "";
	private   String defineId = "";
	private   String sessionId = "";
	private   String params = "";
	/**
	 * Stored in and read from the activityid column; the table has no pageid column.
	 */
	private   String pageid = "";
	private   String pagedur = "";
	private   String prepageid = "";
	private   String moduleid = "";
	private   String modulecnt = "";
	
	/**
	 * Holds six string constants for event kinds, reached through the class name.
	 */
	protected class Type {
		final static String START = "start";
		final static String STOP = "stop";
		final static String LOGIN = "login";
		final static String PAGE = "page";
		final static String MODULE = "module";
		final static String DEFINE = "define";
	}
	
	int getEventId() {
		return eventId;
	}
	/**
	 * Set by DBManager after an insert or when reading a row; delete matches rows by this value.
	 */
	void setEventId(int eventId) {
		this.eventId = eventId;
	}

	String getCurrentEvent() {
		return currentEvent;
	}

	void setCurrentEvent(String currentEvent) {
		this.currentEvent = currentEvent;
	}

	String getIsFirst() {
		return isFirst;
	}

	void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	String getEventTime() {
		return eventTime;
	}

	void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	String getDuration() {
		return duration;
	}

	void setDuration(String duration) {
		this.duration = duration;
	}

	String getDefineId() {
		return defineId;
	}

	void setDefineId(String defineId) {
		this.defineId = defineId;
	}

	String getSessionId() {
		return sessionId;
	}

	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	String getParams() {
		return params;
	}

	void setParams(String params) {
		this.params = params;
	}
 
	String getPageid() {
		return pageid;
	}

	void setPageid(String pageid) {
		this.pageid = pageid;
	}

	String getPagedur() {
		return pagedur;
	}

	void setPagedur(String pagedur) {
		this.pagedur = pagedur;
	}

	String getPrepageid() {
		return prepageid;
	}

	void setPrepageid(String prepageid) {
		this.prepageid = prepageid;
	}

	
	public String getModuleid() {
		return moduleid;
	}

	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}

	public String getModulecnt() {
		return modulecnt;
	}

	public void setModulecnt(String modulecnt) {
		this.modulecnt = modulecnt;
	}

	@Override
	public String toString() {
		// Lists every field, eventId included, for log output.
		return "Event [currentEvent=" + currentEvent + ", isFirst="
				+ isFirst + ", eventTime=" + eventTime + ", duration="
				+ duration + ", defineId=" + defineId + ", sessionId="
				+ sessionId + ", eventId=" + eventId + ", params=" + params
				+ ", pageid=" + pageid + ", pagedur=" + pagedur + ", prepageid="
				+ prepageid + ", moduleid=" + moduleid + ", modulecnt="
				+ modulecnt + "]";
	}

}
