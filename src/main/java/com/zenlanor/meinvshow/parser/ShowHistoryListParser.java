/*
 * Turns the "obj" array of a history response into a list of ShowHistory items, built with
 * ShowHistory.createFromJson.
 */
package com.zenlanor.meinvshow.parser;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.ShowHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowHistoryListParser {

	
	/**
	 * Returns null for empty input or invalid JSON. Unlike the subscription parsers, an empty obj
	 * array gives an empty list, not null.
	 */
	public static ArrayList<ShowHistory> parserToData(String content)
	{
		ArrayList<ShowHistory>data = null;
		if (TextUtils.isEmpty(content))
		{
			data = null;
		}
		else
		{
			data = new ArrayList<ShowHistory>();

			try
			{

				JSONObject resultJson = new JSONObject(content);
				JSONArray dataList = resultJson.getJSONArray("obj");

					final int count = dataList.length();
					for (int i = 0; i < count; ++i)
					{
						final ShowHistory item = ShowHistory.createFromJson(dataList
								.getJSONObject(i));
						// Items the factory returns as null are dropped.
						if (item != null)
						{
							data.add(item);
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
