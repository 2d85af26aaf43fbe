/*
 * Parses the gift data in "obj" into three lists. beans holds every gift. noWebGiftBeans holds the
 * gifts whose rule is empty, "0" or "1". types holds the GiftType entries.
 */
package com.zenlanor.meinvshow.parser;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.GiftType;
import com.zenlanor.meinvshow.bean.ShowGiftBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowGiftsParser extends ShowBaseParser {

	public List<GiftType> types;
	public List<ShowGiftBean> beans;
	public List<ShowGiftBean> noWebGiftBeans;
	public ShowGiftsParser(String jsonStr) {
		super(jsonStr);
		
		// The lists are created before parsing, so callers always get non-null lists, empty when
		// obj or its arrays are missing.
		types = new ArrayList<GiftType>();
		beans = new ArrayList<ShowGiftBean>();
		noWebGiftBeans = new ArrayList<ShowGiftBean>();
		try {
			JSONObject obj = root.optJSONObject("obj");
			if(obj != null){
				JSONArray jsonarray = obj.optJSONArray("gifts");
				if (jsonarray != null) {
					for (int i = 0; i < jsonarray.length(); i++) {
						ShowGiftBean bean = ShowGiftBean.createFromJSON(jsonarray.getJSONObject(i));
						
						beans.add(bean);
						// A gift with rule "2", for example, goes only into beans. noWebGiftBeans
						// shares its bean instances with beans.
						if(TextUtils.isEmpty(bean.getGiftRule()) || bean.getGiftRule().equals("0") || bean.getGiftRule().equals("1") ){
							noWebGiftBeans.add(bean);
						}
					}
				}
				jsonarray = obj.optJSONArray("types");
				if (jsonarray != null) {
					for (int i = 0; i < jsonarray.length(); i++) {
						GiftType bean = GiftType.createFromJsonObject(jsonarray.getJSONObject(i));
						types.add(bean);
					}
				}
			}
			
		} catch (Exception e) {
			// A failure in the gifts loop skips the types loop entirely, leaving types empty.
			e.printStackTrace();
		}
	}

}
