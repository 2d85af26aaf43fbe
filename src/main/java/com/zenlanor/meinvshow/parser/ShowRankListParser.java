/*
 * Builds ranking lists from a response whose "obj" maps ids to arrays of entries. Both methods
 * take the array stored under masterRoleId and turn each element into a ShowRankItemBean. They
 * then wrap the list, together with the top-level code and msg, in a ShowRankListBean. The two
 * methods differ only in the item factory they call.
 */
package com.zenlanor.meinvshow.parser;

import android.text.TextUtils;

import com.zenlanor.meinvshow.bean.ShowRankItemBean;
import com.zenlanor.meinvshow.bean.ShowRankListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowRankListParser {

    /**
     * Returns null only for empty content or a JSONException. A missing obj or missing id array
     * still gives a bean with an empty list, so callers should check its code as well as null.
     */
    public static ShowRankListBean parseNamingToData(String content, String masterRoleId) {
        ShowRankListBean showRankListBean = null;
        if (TextUtils.isEmpty(content)) {
            showRankListBean = null;
        } else {
            showRankListBean = new ShowRankListBean();


            try {

                JSONObject jsonObject = new JSONObject(content);
                JSONObject objJSON = null;
                JSONArray dataList;
                ArrayList<ShowRankItemBean> list = new ArrayList<ShowRankItemBean>();
                objJSON = jsonObject.optJSONObject("obj");
                if (objJSON != null) {
                    // The id is used as a key. For example, obj {"12": [...]} with masterRoleId
                    // "12" selects that array.
                    dataList = objJSON.optJSONArray(masterRoleId);
                    if (dataList != null) {
                        final int count = dataList.length();

                        for (int i = 0; i < count; ++i) {
                            final ShowRankItemBean item = ShowRankItemBean
                                    .createNamingFromJson(dataList
                                            .getJSONObject(i));
                            if (item != null) {
                                list.add(item);
                            }
                        }
                    }
                }
                showRankListBean.setList(list);
                // optString gives "" when code or msg is absent.
                showRankListBean.setCode(jsonObject.optString("code"));
                showRankListBean.setMsg(jsonObject.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
                showRankListBean = null;
            }
        }
        return showRankListBean;
    }

    /**
     * Mirrors parseNamingToData step for step, but builds each entry with createWeekFromJson.
     */
    public static ShowRankListBean parseWeekToData(String content, String masterRoleId) {
        ShowRankListBean showRankListBean = null;
        if (TextUtils.isEmpty(content)) {
            showRankListBean = null;
        } else {
            showRankListBean = new ShowRankListBean();


            try {

                JSONObject jsonObject = new JSONObject(content);
                JSONObject objJSON = null;
                JSONArray dataList;
                ArrayList<ShowRankItemBean> list = new ArrayList<ShowRankItemBean>();
                objJSON = jsonObject.optJSONObject("obj");
                if (objJSON != null) {
                    dataList = objJSON.optJSONArray(masterRoleId);
                    if (dataList != null) {
                        final int count = dataList.length();

                        for (int i = 0; i < count; ++i) {
                            final ShowRankItemBean item = ShowRankItemBean
                                    .createWeekFromJson(dataList
                                            .getJSONObject(i));
                            if (item != null) {
                                list.add(item);
                            }
                        }
                    }
                }
                showRankListBean.setList(list);
                showRankListBean.setCode(jsonObject.optString("code"));
                showRankListBean.setMsg(jsonObject.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
                // This also drops the bean created above, so callers see null rather than a partly
                // filled result.
                showRankListBean = null;
            }
        }
        return showRankListBean;
    }
}
