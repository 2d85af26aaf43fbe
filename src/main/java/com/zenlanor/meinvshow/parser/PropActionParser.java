/*
 * Maps each store entry's prop, built as a ShowPropBean, to the ShowPropItemBean list built from
 * that entry's propItem array. The constructor walks obj.STORE using the root prepared by
 * ShowBaseParser.
 */
package com.zenlanor.meinvshow.parser;

import android.support.v4.util.ArrayMap;

import com.zenlanor.meinvshow.bean.ShowPropBean;
import com.zenlanor.meinvshow.bean.ShowPropItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropActionParser extends ShowBaseParser {

	/**
	 * Keys are bean instances, so ArrayMap lookups rely on ShowPropBean's equals and hashCode.
	 */
	public ArrayMap<ShowPropBean, List<ShowPropItemBean>> propHashMap;
	public PropActionParser(String jsonStr) {
		super(jsonStr);
		propHashMap = new ArrayMap<ShowPropBean, List<ShowPropItemBean>>();
		try {
			JSONArray storesobj = root.optJSONObject("obj").optJSONArray("STORE");
			for(int i = 0; i < storesobj.length();i++){
				JSONObject storeObj = storesobj.optJSONObject(i);
				ShowPropBean showPropBean = ShowPropBean.createFromJSON(storeObj.optJSONObject("prop"));
				JSONArray propitemsObj = storeObj.optJSONArray("propItem");
				List<ShowPropItemBean> propitemList = new ArrayList<ShowPropItemBean>();
				for(int j = 0; j < propitemsObj.length();j++){
					ShowPropItemBean showPropItemBean = ShowPropItemBean.createFromJSON(propitemsObj.optJSONObject(j));
					propitemList.add(showPropItemBean);
				}
				
				// Unlike GdnoActionParser, an empty item list is still stored under its prop.
				propHashMap.put(showPropBean,propitemList);
			}
		} catch (Exception e) {
			// A missing obj, STORE or propItem array throws NullPointerException, which is caught
			// here. Stores processed before the failure stay in the map.
			e.printStackTrace();
		}
	}

}
