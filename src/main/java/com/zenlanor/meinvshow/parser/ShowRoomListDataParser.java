/*
 * Turns server JSON responses into lists of ShowRoomBean and HuoDongBean for the show pages. Each
 * public method returns null for a null or empty string; otherwise it walks arrays under the root
 * "obj" key, hands each element to a bean factory and keeps only non-null results. The two
 * home-page methods first require a "code" of "000000" and fill a ResultBean, whose lists are
 * never null.
 */
package com.zenlanor.meinvshow.parser;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.HuoDongBean;
import com.zenlanor.meinvshow.bean.ShowRoomBean;
import com.zenlanor.meinvshow.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowRoomListDataParser {
	/**
	 * Log tag for the per-array failure messages written by the home-page parsers.
	 */
	private static final String TAG = "ShowRoomListDataParser";

	public static ArrayList<ShowRoomBean> parseToShowRoomList(String jsonStr) {
		ArrayList<ShowRoomBean> roomList = null;
		
		if(TextUtils.isEmpty(jsonStr)) {
			return roomList;
		} 
		roomList = new ArrayList<ShowRoomBean>();
		
		// A JSONException stops the loop but keeps the rooms already added, so a malformed third
		// element yields a two-item list rather than null.
		try {
			JSONObject root = new JSONObject(jsonStr);
			JSONArray array = root.getJSONArray("obj");
			for(int i=0, size=array.length(); i<size; ++i) {
				JSONObject obj = array.getJSONObject(i);
				// Entries are built by the game-live factory; elements for which it returns null
				// are dropped.
				ShowRoomBean room = ShowRoomBean.createFromGameLiveJson(obj);
				if(room != null)
					roomList.add(room);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return roomList;
	}

	/**
	 * Orders rooms by userCount, largest first: for counts 5 and 9, compare(room5, room9) returns
	 * 9 - 5 = 4, so the 9-user room sorts ahead.
	 */
	private static void sortRoomListByUserCount(ArrayList<ShowRoomBean> roomList) {
		Collections.sort(roomList, new Comparator<ShowRoomBean>() {
			@Override
			public int compare(ShowRoomBean lhs, ShowRoomBean rhs) {
				return rhs.userCount - lhs.userCount;
			}
		});
	}

	/**
	 * Same flow as parseToShowRoomList, but each room is built with ShowRoomBean.createFromJson.
	 */
	public static ArrayList<ShowRoomBean> parseRecommendAnchorListData(String jsonStr) {
		ArrayList<ShowRoomBean> roomList = null;
		
		if(TextUtils.isEmpty(jsonStr)) {
			return roomList;
		} 
		roomList = new ArrayList<ShowRoomBean>();
		
		try {
			JSONObject root = new JSONObject(jsonStr);
			JSONArray array = root.getJSONArray("obj");
			for(int i=0, size=array.length(); i<size; ++i) {
				JSONObject obj = array.getJSONObject(i);
				ShowRoomBean room = ShowRoomBean.createFromJson(obj);
				if(room != null)
					roomList.add(room);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return roomList;
	}
	
	/**显示页首页推荐列表*/
	public static ResultBean parseShowHomePageJsonToData(String jsonStr) {
		ResultBean resultBean = null;
		
		if(TextUtils.isEmpty(jsonStr)) {
			return resultBean;
		} 
		resultBean = new ResultBean();
		
		try {
			JSONObject root = new JSONObject(jsonStr);
			resultBean.code = root.getString("code");
			// Any other code returns the bean with only code set and all lists empty; a missing
			// "code" or "obj" key throws to the outer catch, leaving code null or the lists empty.
			if(resultBean.code.equals("000000")) {
				JSONObject objObj = root.getJSONObject("obj");
				
				// Each array has its own try, so a missing or bad "HCTMST" array is logged and
				// skipped while "UCTMST" and "HDLIST" are still parsed.
				try {
					JSONArray array = objObj.getJSONArray("HCTMST");
					// The list is replaced only after getJSONArray succeeds, so a missing key
					// keeps the empty default from ResultBean; a failure mid-loop keeps the items
					// added so far.
					resultBean.hotRoomList = new ArrayList<ShowRoomBean>();
					for(int i=0, size=array.length(); i<size; ++i) {
						JSONObject obj = array.getJSONObject(i);
						ShowRoomBean room = ShowRoomBean.createFromJson(obj);
						if(room != null)
							resultBean.hotRoomList.add(room);
					}
				} catch (JSONException e) {
					L.i(TAG, "\"HCTMST\" parse Fail: "+e.getMessage());
				}
				
				try {
					JSONArray array = objObj.getJSONArray("UCTMST");
					resultBean.recommendRoomList = new ArrayList<ShowRoomBean>();
					for(int i=0, size=array.length(); i<size; ++i) {
						JSONObject obj = array.getJSONObject(i);
						ShowRoomBean room = ShowRoomBean.createFromJson(obj);
						if(room != null)
							resultBean.recommendRoomList.add(room);
					}
				} catch (JSONException e) {
					L.i(TAG, "\"UCTMST\" parse Fail: "+e.getMessage());
				}
				
				try {
					JSONArray array = objObj.getJSONArray("HDLIST");
					resultBean.huoDongList = new ArrayList<HuoDongBean>();
					for(int i=0, size=array.length(); i<size; ++i) {
						JSONObject obj = array.getJSONObject(i);
						HuoDongBean huoDongBean = HuoDongBean.createFromJson(obj);
						if(huoDongBean != null)
							resultBean.huoDongList.add(huoDongBean);
					}
				} catch (JSONException e) {
					L.i(TAG, "\"HDLIST\" parse Fail: "+e.getMessage());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultBean;
	}

	/**显示页标签首页推荐列表*/
	public static ResultBean parseShowHomePageTagJsonToData(String jsonStr) {
		ResultBean resultBean = null;
		
		if(TextUtils.isEmpty(jsonStr)) {
			return resultBean;
		} 
		resultBean = new ResultBean();
		
		try {
			JSONObject root = new JSONObject(jsonStr);
			resultBean.code = root.getString("code");
			
			if(resultBean.code.equals("000000")) {
				JSONObject resultBeanObj = root.getJSONObject("obj");
				
				try {
					// Only "masterList" is read, and its rooms land in hotRoomList;
					// recommendRoomList and huoDongList stay empty.
					JSONArray array = resultBeanObj.getJSONArray("masterList");
					resultBean.hotRoomList = new ArrayList<ShowRoomBean>();
					for(int i=0, size=array.length(); i<size; ++i) {
						JSONObject obj = array.getJSONObject(i);
						ShowRoomBean room = ShowRoomBean.createFromTagJson(obj);
						if(room != null)
							resultBean.hotRoomList.add(room);
					}
				} catch (JSONException e) {
					L.i(TAG, "\"masterList\" parse Fail: "+e.getMessage());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultBean;
	}
	
	/*======== JavaBean ========*/
	public static class ResultBean {
		/**
		 * Status string from the response; the parsers read the lists only when it equals
		 * "000000", and it stays null if the key is absent.
		 */
		public String code;
		/**
		 * All three lists start empty, so a non-null ResultBean can be iterated without null
		 * checks even when the code fails or an array is missing.
		 */
		public ArrayList<ShowRoomBean> hotRoomList = new ArrayList<ShowRoomBean>();
		public ArrayList<ShowRoomBean> recommendRoomList = new ArrayList<ShowRoomBean>();
		public ArrayList<HuoDongBean> huoDongList = new ArrayList<HuoDongBean>();
	}
}
