/*
 * Holds one playlist URL with a quality level and converts lists of them to and from a JSON array
 * of url and quality objects. createFromString parses and sorts such an array, and falls back to a
 * single quality-1 entry holding the raw text when the text is not a JSON array. convert2String
 * writes a list back, and compareTo, used by sort, puts the supported quality first.
 */
package com.zenlanor.meinvshow.modle;

import android.text.TextUtils;

import com.telnovel.game.media.CYouInfos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M3u8 implements Serializable,Comparable<M3u8>{

	/**
	 * Read once when the class is initialized and used as the pivot of compareTo.
	 */
	public static final int SUPPORTQUALITY = CYouInfos.getSupportQuality();
	private int quality;
	private String m3u8Url;//视频地址
	
	public M3u8() {
		super();
	}

	public M3u8(int quality, String m3u8Url) {
		super();
		this.quality = quality;
		this.m3u8Url = m3u8Url;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public String getM3u8Url() {
		return m3u8Url;
	}
	public void setM3u8Url(String m3u8Url) {
		this.m3u8Url = m3u8Url;
	}

	public void reset(int quality,String url){
		this.quality = quality;
		this.m3u8Url = url;
	}
	

	@Override
	public int compareTo(M3u8 another) {
		if (quality < SUPPORTQUALITY && another.quality < SUPPORTQUALITY) {
			return another.quality - this.quality;
		}else{
			if(this.quality == SUPPORTQUALITY || another.quality == SUPPORTQUALITY){
				// sort SUPPORTQUALITY level to the first element
				if (this.quality == SUPPORTQUALITY){
					return -1;
				} else {
					return 1;
				}
			}
			return this.quality - another.quality;
		}
	}

	@Override
	public String toString() {
		return "M3u8 [quality=" + quality + ", m3u8Url=" + m3u8Url + "]";
	}
	public static ArrayList<M3u8> createFromString(String jsonm3u8) {
		ArrayList<M3u8> m3u8_List = null;
		try {
			// Null or empty input skips parsing and both blocks below, so the method returns null.
			if (!TextUtils.isEmpty(jsonm3u8)) {
				JSONArray jsonArray = new JSONArray(jsonm3u8);
				CYouInfos.getSupportQuality();
				
				if (jsonArray != null) {
					m3u8_List = new ArrayList<M3u8>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jobj = (JSONObject) jsonArray.get(i);
						if (jobj != null) {
							String m3u8url = jobj.optString("url");
							// Missing keys give an empty url and quality 0; optInt also accepts a
							// numeric string, which is how convert2String writes quality.
							int quality = jobj.optInt("quality");							
							m3u8_List.add(new M3u8(quality, m3u8url));
						}
					}
					M3u8.sort(m3u8_List);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 如果json数组转化为M3u8对象失败,但是有数据的话,数据就是传过来那条
		int defaultQuality = 1;
		String m3u8Url = jsonm3u8;
		// Reached when parsing threw, for example when the input is a plain URL rather than a JSON
		// array; that text becomes the single entry's url with quality 1.
		if(!TextUtils.isEmpty(jsonm3u8) && m3u8_List == null){
			m3u8_List = new ArrayList<M3u8>();
			M3u8 meu8 = new M3u8();
			meu8.setQuality(defaultQuality);
			meu8.setM3u8Url(m3u8Url);
			m3u8_List.add(meu8);
		}
		
		return m3u8_List;
	}
	
	public static String convert2String(ArrayList<M3u8> m3u8_List){
		JSONArray jsonArray = new JSONArray();
		JSONObject m3u8_obj;
		try {
			for (int i = 0; i < m3u8_List.size(); i++) {
				m3u8_obj = new JSONObject();
				// Both values are written as strings; a null url becomes the text "null".
				m3u8_obj.put("url", m3u8_List.get(i).getM3u8Url()+"");
				m3u8_obj.put("quality", m3u8_List.get(i).getQuality()+"");
				jsonArray.put(m3u8_obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonArray!=null ? jsonArray.toString() : "";
	}

	/**
	 * Sorts the given list in place through an array, using compareTo, and returns the same list
	 * object.
	 */
	public static ArrayList<M3u8> sort(ArrayList<M3u8> list){
		M3u8[] arr = new M3u8[list.size()];
		list.toArray(arr);
		Arrays.sort(arr);
		list.clear();
		List<M3u8> tempList = Arrays.asList(arr);
		list.addAll(tempList);
		return list;
	}
	
}
