/*
 * Extracts the stream address from a response. It returns obj.play only when code equals "000000".
 */
package com.zenlanor.meinvshow.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取流地址 解析
 */
public class ShowGetStreamAddressParser {

    public static String parseData(String content) {
        String addressString=null;

        try {
            JSONObject resultJson = new JSONObject(content);
            String resultCodeAttr = resultJson.getString("code");
            // Any other code gives null. Invalid JSON or a missing code, obj or play key also
            // gives null, since the get methods throw.
            if (resultCodeAttr.equals("000000")) {
                JSONObject playObj = resultJson.getJSONObject("obj");
                addressString = playObj.getString("play");
            }
        } catch (JSONException e) {
            addressString = null;
            e.printStackTrace();
        }


        return addressString;
    }
}
