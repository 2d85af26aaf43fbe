/*
 * Public entry points for analytics: simple events with an optional key/value map, JSON records
 * for live-room actions (enter, gift, prop, recharge, goods), and records for ad, subscription and
 * install-package actions. Room records start from setShowBaseData and go to the show module; ad,
 * sub and dist records set the action key themselves and go to the distribute module. Each record
 * method builds a fresh JSONObject and catches JSONException after printing it, so a failed build
 * sends nothing. get14Section turns a zero-based list position into a ranking label.
 */
package com.zenlanor.meinvshow.util;

import android.text.TextUtils;

import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.statistics.CYAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BIStatistics extends BIBaseStatistics {


	/**
	 * @param eventId
	 * @param map
	 */
	public static void setEvent(String eventId, Map<String, String> map) {
		// A null map is not an error: it routes to the inherited one-argument setEvent, which
		// records the event alone.
		if (map != null) {
			L.i("统计埋点统计：" + eventId + "，Map信息是：key->" + map.keySet() + ",value->" + map.values() + "。成功");
			CYAgent.onEvent(ShowMainApplication.context, eventId, map);
		} else {
			setEvent(eventId);
		}
	}

	/**
	 * @param eventId
	 * @param key
	 * @param value
	 */
	public static void setEvent(String eventId, String key, String value) {
		// Data is attached only when both key and value are non-empty. For example, key "pos" with
		// value "" logs a warning and records only the event, through the null-map path below.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			Map<String, String> sValue = new HashMap<String, String>();
			sValue.put(key, value);
			setEvent(eventId, sValue);
		} else {
			L.i("统计传入的参数有误：key：" + key + ", value：" + value + ". 参数都不能为空，只统计事件，不统计Map信息");
			setEvent(eventId, null);
		}
	}



	/**************************************************************/
	/***************** 直播间 相关方法 ****************************/
	/**************************************************************/

	/**
	 * 进入直播间后调用
	 * 
	 * @param roomID
	 *            直播间id
	 * @param roomName
	 *            直播间标题
	 * @param userId
	 *            用户id
	 */
	public static void setShowEnter(String roomID, String roomName, String userId) {
		try {
			JSONObject jsonObject = new JSONObject();
			// If an argument is null, org.json's put removes that key instead of storing null, so
			// the record is sent without the key rather than failing.
			showMethod(setShowBaseData(ActionKind.enter, roomID, roomName, userId, jsonObject));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 赠送礼物后调用
	 * 
	 * @param roomID
	 *            直播间id
	 * @param roomName
	 *            直播间标题
	 * @param userId
	 *            用户id
	 * @param giftId
	 *            礼物id
	 * @param giftName
	 *            礼物name
	 * @param giftNum
	 *            礼物数量
	 */
	public static void setShowGift(String roomID, String roomName, String userId, String giftId, String giftName, String giftNum) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Reassigning is harmless because setShowBaseData returns the same object; the gift
			// fields are then added on top of action, userid, homeid and homename.
			jsonObject = setShowBaseData(ActionKind.gift, roomID, roomName, userId ,jsonObject);
			jsonObject.put("giftid", giftId);
			jsonObject.put("giftname", giftName);
			jsonObject.put("giftnum", giftNum);
			showMethod(jsonObject);
		} catch (JSONException e) {
			// Printing the trace and returning means the gift record is dropped, and the caller
			// gets no signal.
			e.printStackTrace();
		}
	}

	/**
	 * 赠送道具后调用
	 * 
	 * @param propId
	 * @param propName
	 * @param propNum
	 */
	public static void setShowProp(String roomID, String roomName, String userId, String propId, String propName, String propNum) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject = setShowBaseData(ActionKind.prop, roomID, roomName,userId, jsonObject);
			jsonObject.put("propid", propId);
			jsonObject.put("propname", propName);
			jsonObject.put("propnum", propNum);
			showMethod(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 充值成功后调用
	 * 
	 * @param coin
	 */
	public static void setShowRecharge(String roomID, String roomName, String userId, String coin) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject = setShowBaseData(ActionKind.recharge, roomID, roomName, userId,jsonObject);
			// coin is stored as the string passed in, not converted to a number.
			jsonObject.put("coin", coin);
			showMethod(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 商品图片第一时间加载出来调用 不用点击效果，因为动态更新。
	 * 
	 * @param roomID
	 * @param roomName
	 * @param goodsId
	 *            商品id
	 * @param goodsName
	 *            商品名字
	 */
	public static void setShowGoods(String roomID, String roomName,String userId,String goodsType ,String goodsId, String goodsName) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject = setShowBaseData(ActionKind.goods, roomID, roomName,userId ,jsonObject);
			jsonObject.put("goodstype", goodsType);
			jsonObject.put("goodsid", goodsId);
			jsonObject.put("goodsname", goodsName);
			showMethod(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**************************************************************/
	/***************** 分发页面 相关方法 ****************************/
	/**************************************************************/
	/**
	 * 从共享，公众号-显示，点击按钮等广告调用
	 * 
	 * @param adId
	 *            ad的id
	 * @param adName
	 *            ad的name
	 * @param adPosition
	 *            ad的位置
	 * @param adAction
	 *            ad的行为
	 */
	public static void setAD(String adId, String adName, String adPosition, ADAction adAction) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Ad records skip setShowBaseData, so they carry no userid or room fields, only the
			// action and the ad details.
			jsonObject.put(MODULE_ACTION, ActionKind.ad);
			jsonObject.put("adid", adId);
			jsonObject.put("adname", adName);
			jsonObject.put("adpos", adPosition);
			jsonObject.put("adact", adAction);
			distributeMethod(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 订阅调用
	 * 
	 * @param subId
	 * @param subName
	 * @param subPosition
	 * @param subAction
	 */
	public static void setSub(String subId, String subName, String subPosition, SubAction subAction) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(MODULE_ACTION, ActionKind.sub);
			jsonObject.put("subid", subId);
			jsonObject.put("subname", subName);
			jsonObject.put("subpos", subPosition);
			jsonObject.put("subact", subAction);
			distributeMethod(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 安装包事件
	 * 
	 * @param distId
	 *            安装包的id
	 * @param distName
	 *            安装包的name
	 * @param distType
	 *            安装包的类型
	 * @param distPosition
	 *            安装包的位置
	 * @param disAction
	 *            安装包的行为
	 * @param distcom
	 */
	public static void setDist(String distId, String distName,String distType, String distPosition, DisAction disAction,int distcom) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(MODULE_ACTION, ActionKind.dist);
			jsonObject.put("distid", distId);
			jsonObject.put("distname", distName);
			jsonObject.put("disttype", distType);
			jsonObject.put("distpos", distPosition);
			jsonObject.put("distact", disAction);
			// distcom is the only int field among these records and is stored as a JSON number.
			jsonObject.put("distcom", distcom);
			distributeMethod(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Maps a zero-based position to a label. Positions 0 to 9 give their own place, for example 0
	 * gives "1位" and 9 gives "10位"; 10 to 19 give "11/20位", 20 to 49 give "21/50位", 50 to 99 give
	 * "51/100位", and 100 or more give "100位之后".
	 */
	public static String get14Section(int position){
		if (position < 10){
			return String.valueOf(position + 1)+"位";
		}else if (position >= 10 && position < 20 ){
			return "11/20位";
		}else if (position >=20 && position <50){
			return "21/50位";
		}else if (position >=50 && position < 100){
			return "51/100位";
		} else if (position >=100 ) {
			return "100位之后";
		}else {
			return "未知";
		}
	}
}
