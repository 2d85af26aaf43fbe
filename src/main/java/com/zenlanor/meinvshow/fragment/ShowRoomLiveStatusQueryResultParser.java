/*
 * Turns a JSON reply whose "obj" member maps ids to booleans into the set of ids whose value is
 * true. It returns null for an empty string, unparsable JSON, a missing or non-object "obj", an
 * "obj" with no keys, or a value getBoolean cannot read; all-false values give an empty set.
 */
package com.zenlanor.meinvshow.fragment;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowRoomLiveStatusQueryResultParser {
    public static HashSet<String> parseResult(String json) {
        if (TextUtils.isEmpty(json))
            return null;

        try {
            JSONObject obj = new JSONObject(json);
            JSONObject resultObj = obj.getJSONObject("obj");
            HashSet<String> result = new HashSet<>();
            JSONArray names = resultObj.names();
            if (names == null)
                return null;

            int len = names.length();
            // For example {"obj":{"a":true,"b":false}} yields the set containing only "a".
            for (int i = 0; i < len; i++) {
                String uuid = names.getString(i);
                if (resultObj.getBoolean(uuid)) {
                    result.add(uuid);
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
