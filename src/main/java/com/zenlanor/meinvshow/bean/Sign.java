/*
 * Holds one sign-in record parsed from JSON. The factory returns null for a null object and
 * otherwise does not fail: missing numbers become 0 and missing strings become empty. continueDay
 * is read from the key "continue".
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONObject;

public class Sign {
    public int index;
    public String sequence;
    public int continueDay;
    public String tasksign;
    public String datetime;

    @Override
    public String toString() {
        return "Sign [index=" + index + ", sequence=" + sequence
                + ", continueDay=" + continueDay + ", tasksign="
                + tasksign + ", datetime=" + datetime + "]";
    }

    public static Sign createFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        Sign sign = new Sign();
        sign.index = jsonObject.optInt("index");
        sign.sequence = jsonObject.optString("sequence");
        sign.continueDay = jsonObject.optInt("continue");
        sign.tasksign = jsonObject.optString("tasksign");
        sign.datetime = jsonObject.optString("datetime");
        return sign;
    }
}
