/*
 * Groups ShowHaoBean lists by key. Each object in the "obj" array may hold several named arrays,
 * and each key maps to the beans built from its array. All the work happens in the constructor, on
 * the root object prepared by ShowBaseParser.
 */
package com.zenlanor.meinvshow.parser;

import android.support.v4.util.ArrayMap;

import com.zenlanor.meinvshow.bean.ShowHaoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GdnoActionParser extends ShowBaseParser {

	public ArrayMap<String, List<ShowHaoBean>> showHaoBeans;
	public GdnoActionParser(String jsonStr) {
		super(jsonStr);
		showHaoBeans = new ArrayMap<String, List<ShowHaoBean>>();
		try {
			JSONArray jsonArray = root.optJSONArray("obj");
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject tmpobj = jsonArray.optJSONObject(i);
				Iterator<String> keys = tmpobj.keys();
				while(keys.hasNext()){
					String key = keys.next();
					JSONArray array = tmpobj.optJSONArray(key);
					List<ShowHaoBean> beanlist = new ArrayList<ShowHaoBean>();
					for(int j = 0; j < array.length();j++){
						beanlist.add(ShowHaoBean.createFromJSON(array.optJSONObject(j)));
					}
					
					// Keys whose array is empty are left out. A key that appears again in a later
					// object replaces the earlier list, because put overwrites.
					if(beanlist.size() > 0){
						showHaoBeans.put(key, beanlist);
					}
				}
			}
		} catch (Exception e) {
			// A missing "obj", or a key whose value is not an array, throws NullPointerException,
			// which is caught here. Entries added before the failure stay in showHaoBeans.
			e.printStackTrace();
		}
	}

}
