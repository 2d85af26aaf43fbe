/*
 * Reads the "result" array of a version response into a list of VersionInfo.
 */
package com.zenlanor.meinvshow.parser;

import com.zenlanor.meinvshow.bean.VersionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionInfoParser {

	public static ArrayList<VersionInfo> parseToObjectList(String json) {
		ArrayList<VersionInfo> vi = null;
		// Only null returns null; an empty or malformed string throws inside the try and yields an
		// empty list, since vi is created first.
		if (json == null) {
			return vi;
		}
		try {
			vi = new ArrayList<VersionInfo>();
			JSONArray jsonArray = new JSONObject(json).optJSONArray("result");
			if (jsonArray != null) {
				JSONObject jsonObj = null;
				VersionInfo entity = null;
				for (int count = jsonArray.length(), i = 0; i < count; i++) {
					jsonObj = jsonArray.optJSONObject(i);
					entity = VersionInfo.createFromJSON(jsonObj);
					// Each array slot adds one entry, whatever createFromJSON returns.
					vi.add(entity);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

}
