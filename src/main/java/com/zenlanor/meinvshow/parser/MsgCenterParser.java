/*
 * Converts a paged message-center response into PushTab records. For each object in page.content
 * it copies title and content, and converts sendDate to a timestamp with
 * PhoneUtils.date2TimeStamp. It also sets reader to "0", stamps the caller's username and push
 * type, and copies the fields of the message's keyValue object.
 */
package com.zenlanor.meinvshow.parser;

import com.zenlanor.meinvshow.bean.PushTab;
import com.zenlanor.meinvshow.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterParser {
	/**
	 * Returns a list, never null. A missing page or content array gives an empty list, and invalid
	 * JSON is caught so the list returns empty as well.
	 */
	public static List<PushTab> createFromJSON(String content, String username, long pushType) 	{
		List<PushTab>pushTabs = new ArrayList<PushTab>();
		try {
			JSONObject jo;
			JSONArray ja;

			jo = new JSONObject(content);
			JSONObject page = jo.optJSONObject("page");
			if (page != null) {
				ja = page.optJSONArray("content");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					PushTab pushTab = new PushTab();
					JSONObject jo2 = ja.optJSONObject(i);
					pushTab.setMessageTitle(jo2.optString("title"));
					pushTab.setMessageDetail(jo2.optString("content"));
					pushTab.setPushTime(PhoneUtils.date2TimeStamp(jo2.optString("sendDate")));
					pushTab.setReader("0");
					// pushType is stored as its decimal string, so 3 becomes "3".
					pushTab.setPushType(pushType + "");
					pushTab.setUsername(username);
					JSONObject keyValue = jo2.optJSONObject("keyValue");
					// A message without a "keyValue" object gets empty key values.
					if (keyValue == null) {
						keyValue = new JSONObject();
					}
					// Every key-value field comes from a one-letter key except the URL field,
					// which uses "URL". optString gives "" for any key that is absent.
					pushTab.setKeyValueId(keyValue.optString("i"));
					pushTab.setKeyValueSource(keyValue.optString("s"));
					pushTab.setKeyValueTitle(keyValue.optString("t"));
					pushTab.setKeyValueType(keyValue.optString("p"));
					pushTab.setKeyValueIconUrl(keyValue.optString("c"));
					pushTab.setKeyValueDownLoadUrl(keyValue.optString("u"));
					pushTab.setKeyValueMd5(keyValue.optString("m"));
					pushTab.setKeyValuePackageName(keyValue.optString("k"));
					pushTab.setKeyValueURL(keyValue.optString("URL"));
					pushTabs.add(pushTab);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushTabs;

	}
}
