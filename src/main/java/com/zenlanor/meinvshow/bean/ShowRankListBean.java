/*
 * Holds one rank list reply: the parsed items, together with the reply's code and message, set
 * through the setters by whoever parses the reply. The list is kept as given, not copied.
 */
package com.zenlanor.meinvshow.bean;

import java.util.ArrayList;

/**
 * A rank list of a room (naming.action, namingWeekly.action) with the reply's code and msg.
 */
public class ShowRankListBean {
	private ArrayList<ShowRankItemBean> list;
	private String code;
	private String msg;

	public ArrayList<ShowRankItemBean> getList() {
		return list;
	}
	public void setList(ArrayList<ShowRankItemBean> list) {
		this.list = list;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
