/*
 * Base for the statistics helpers: sends plain events and JSON-encoded module events to CYAgent
 * with the application context, logging each call first. Module events go to either the distribute
 * module or the show module; subclasses build the JSON and pick the module through
 * distributeMethod or showMethod.
 */
package com.zenlanor.meinvshow.util;

import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.statistics.CYAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BIBaseStatistics {

	/**
	 * Values are put into the JSON as enum objects, so their names become the logged strings;
	 * renaming a constant changes the data sent.
	 */
	public static enum ActionKind {
		dist, ad, sub, enter, gift, prop, recharge, goods
	}

	public static enum DisAction {
		click, dlsucc, dlfail, install, update
	}

	public static enum ADAction {
		display , click 
	}
	public static enum SubAction{
		submit,cancel
	}
	
	public static enum DistCom{
		install,
		dlfail
	}

	protected static final String MODULE_ACTION = "action";
	private static final String MODULE_DISTRIBUTE = "distribute";
	private static final String MODULE_SHOW = "show";

	protected static void setEvent(String eventId) {
		L.i("统计埋点统计：" + eventId + ".成功");
		CYAgent.onEvent(ShowMainApplication.context, eventId);
	}

	/***** BI日志收集 ***/
	protected static void distributeMethod(JSONObject jsonObject) {
		setBIModule(MODULE_DISTRIBUTE, jsonObject.toString());
	}

	protected static void showMethod(JSONObject jsonObject) {
		setBIModule(MODULE_SHOW, jsonObject.toString());
	}

	/***
	 * 设置BI埋点统计
	 * 
	 * @param moduleId
	 *            模块名称
	 * @param moduleContent
	 *            ：JSONObject.toString()。
	 */
	protected static void setBIModule(String moduleId, String moduleContent) {
		L.i("BI埋点统计：moduleId->" + moduleId + ", moduleContent" + moduleContent);
		CYAgent.onMoudleEvent(ShowMainApplication.context, moduleId, moduleContent);
	}

	/**
	 * 写入show页面的公共字段：action、userid、homeid、homename
	 * 
	 * @param roomid
	 * @param roomname
	 * @return
	 * @throws JSONException
	 */
	protected static JSONObject setShowBaseData(ActionKind ak, String roomid, String roomname, String userid,
			JSONObject jsonObject) throws JSONException {
		// Adds the shared show fields to the given object and returns that same object, so callers
		// can keep adding keys; the room id and name go under homeid and homename.
		jsonObject.put(MODULE_ACTION, ak);
		jsonObject.put("userid", userid);
		jsonObject.put("homeid", roomid);
		jsonObject.put("homename", roomname);
		return jsonObject;
	}
}
