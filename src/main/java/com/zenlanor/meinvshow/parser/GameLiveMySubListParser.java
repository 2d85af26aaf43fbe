/*
 * Turns a game-live subscription response into a list of ShowMySubBean items. It reads the
 * "dataList" array inside the first element of the "obj" array and builds each entry with
 * ShowMySubBean.createGameLiveFromJson.
 */
package com.zenlanor.meinvshow.parser;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.ShowMySubBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏直播我的订阅
 */
public class GameLiveMySubListParser {

	
	public static ArrayList<ShowMySubBean> parseToData(String content) {
		ArrayList<ShowMySubBean> data = null;
		if (TextUtils.isEmpty(content)) {
			data = null;
		} else {

			try {
				JSONObject resultJson = new JSONObject(content);
				JSONArray array = resultJson.getJSONArray("obj");
				JSONObject objJSON = null;
				JSONArray dataList;

				objJSON = array.getJSONObject(0);
				dataList = objJSON.getJSONArray("dataList");

				// An empty dataList gives null rather than an empty list, so callers treat null as
				// "nothing to show".
				if (dataList.length() == 0) {
					data = null;
				} else {
					data = new ArrayList<ShowMySubBean>();
					final int count = dataList.length();
					for (int i = 0; i < count; ++i) {
						final ShowMySubBean item = ShowMySubBean
								.createGameLiveFromJson(dataList
										.getJSONObject(i));
						// Entries the factory returns as null are skipped.
						if (item != null) {
							data.add(item);
						}
					}
				}

			} catch (JSONException e) {
				// A missing key or wrong type ends here with null. So does an empty obj array,
				// because getJSONObject(0) throws on it.
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}

}
