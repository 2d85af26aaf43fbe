/*
 * Turns a subscription response into ShowMySubBean items built with ShowMySubBean.createFromJson.
 * It follows the same path as GameLiveMySubListParser, which uses createGameLiveFromJson instead.
 */
package com.zenlanor.meinvshow.parser;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.ShowMySubBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMySubListParser {

	/**
	 * Parses the "dataList" array of the first entry in "obj";
	 * returns null for empty input, an empty list or malformed JSON.
	 */
	public static ArrayList<ShowMySubBean> parseToData(String content)
	{
		ArrayList<ShowMySubBean>data = null;
		if (TextUtils.isEmpty(content))
		{
			data = null;
		}
		else
		{

			try
			{

				JSONObject resultJson = new JSONObject(content);
				JSONArray array = resultJson.getJSONArray("obj");
				JSONObject objJSON = null;
				JSONArray dataList;

					// An empty obj array makes getJSONObject(0) throw, and the catch turns that
					// into null.
					objJSON = array.getJSONObject(0);
					dataList = objJSON.getJSONArray("dataList");
						
					
					if(dataList.length() == 0)
					{
						data = null;
					}
					else
					{
						data = new ArrayList<ShowMySubBean>();
						final int count = dataList.length();
						for (int i = 0; i < count; ++i)
						{
							final ShowMySubBean item = ShowMySubBean
									.createFromJson(dataList
											.getJSONObject(i));
							// Null items are skipped, so three entries with one rejected yield
							// two. If all entries are rejected the result is an empty list, not
							// null.
							if (item != null)
							{
								data.add(item);
							}
						}
					}
				

			} catch (JSONException e)
			{
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}

}
