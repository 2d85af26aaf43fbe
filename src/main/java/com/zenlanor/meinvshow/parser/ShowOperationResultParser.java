/*
 * Reports whether a response's "code" equals "000000". Empty input, invalid JSON or a missing code
 * gives false.
 */
package com.zenlanor.meinvshow.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowOperationResultParser {
    public static boolean parseResult(String content) {
        boolean result = false;
        String resultAttr;
        if (TextUtils.isEmpty(content)) {
            result = false;
        } else {
            try {
                JSONObject resultJson = new JSONObject(content);
                resultAttr = resultJson.getString("code");
                // For example, code "000001" gives false.
                result = resultAttr.equals("000000") ? true : false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;

    }
}
