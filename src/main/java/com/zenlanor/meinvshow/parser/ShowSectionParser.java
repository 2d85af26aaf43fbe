/*
 * Parses a section-tag response: after the superclass constructor sets root, it reads the
 * "tagList" array under "obj" into list, skipping null ShowSection entities.
 */
package com.zenlanor.meinvshow.parser;

import com.zenlanor.meinvshow.bean.ShowSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** ShowSection 解析 */
public class ShowSectionParser extends ShowBaseParser{

	/**
	 * Stays null when "obj" or "tagList" is absent, so null means no array and an empty list means
	 * an empty array.
	 */
	public ArrayList<ShowSection> list = null;

	public ShowSectionParser(String json) {
		super(json);
		try {
			JSONObject obj = root.optJSONObject("obj");
			if (obj != null) {
				JSONArray jsonArray = obj.optJSONArray("tagList");
				if (jsonArray != null) {
					list = new ArrayList<ShowSection>();
					JSONObject jsonObj = null;
					ShowSection entity = null;

					for (int count = jsonArray.length(), i = 0; i < count; i++) {
						jsonObj = jsonArray.optJSONObject(i);
						entity = ShowSection.createFromJSON(jsonObj);
						if (entity != null) {
							list.add(entity);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
