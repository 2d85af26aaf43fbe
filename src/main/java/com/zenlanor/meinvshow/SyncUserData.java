/*
 * Keeps a list of anchor ids in shared preferences as one comma-separated string, with read,
 * append, remove and clear operations on it. Every write goes through setAllAnchorId, which stores
 * the list's toString without brackets. Every read goes through getAnchorIds, which splits that
 * string back, so the two formats must stay in step. A lazily created singleton carries the
 * application context into request.
 */
package com.zenlanor.meinvshow;

import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.meinvshow.util.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncUserData {

    private static SyncUserData syncUserData = null;
    private Context context;

    /**
     * Created lazily without locking; the first caller creates the instance and later callers
     * reuse it.
     */
    public static SyncUserData getInstance() {
        if (syncUserData == null) {
            syncUserData = new SyncUserData();
        }
        return syncUserData;
    }

    public static void SyncUserData() {
        SyncUserData.syncUserData();

    }

    /**
     * Makes sure the singleton exists, then copies ShowMainApplication.context into it before
     * passing that context to request.
     */
    public static void syncUserData() {
        SyncUserData.getInstance();
        syncUserData.context = ShowMainApplication.context;
        syncUserData.request(syncUserData.context);
    }

    public void request(Context context){}

    /**
     * 获取保存的anchorId列表
     */
    public List<String> getAnchorIds(Context context) {
        // Returns null rather than an empty list when nothing is stored. Otherwise it returns a
        // fresh ArrayList, because Arrays.asList is fixed-size and setAnchorId must add to the
        // result; e.g. "101, 202" becomes [101, 202].
        List<String> list = null;
        String str = SharedPreferenceManager.read(context, "sp_name_anchor_id", "anchor_ids", "");
        if (!TextUtils.isEmpty(str)){
            // 保存时以", "分隔，读取时去掉逗号两侧的空白
            String[] strArray = str.split("\\s*,\\s*");
            list = Arrays.asList(strArray);
            List<String> list2 = new ArrayList<String>();
            list2.addAll(list);
            return list2;
        }
        return list;
    }

    /**
     * 保存anchorId号
     */
    public synchronized void setAnchorId(Context context, String anchorid) {
        List<String> list = getAnchorIds(context);
        if (list == null) {
            list = new ArrayList<String>();
        }
        // Duplicates are not filtered, so saving the same id twice stores it twice.
        list.add(anchorid.trim());

        setAllAnchorId(context, list);
    }

    private void setAllAnchorId(Context context, List<String> list) {
        // List toString gives "[101, 202]"; stripping the brackets leaves "101, 202", which is the
        // format getAnchorIds splits.
        SharedPreferenceManager.write(context, "sp_name_anchor_id", "anchor_ids"
                , list.toString().replace("[", "").replace("]", ""));
    }

    /**
     * 删除保存的anchorId号
     */
    public void deleteAnchorId(Context context, String anchorId) {
        List<String> list = new ArrayList<String>();
        List<String> li = getAnchorIds(context);
        if (li == null) return;
        list.addAll(li);
        boolean isExit = list.contains(anchorId.trim());
        if (isExit) {
            // List.remove(Object) drops only the first match, so a duplicated id leaves one copy
            // behind.
            list.remove(anchorId.trim());
            setAllAnchorId(context, list);
        }
    }

    /**
     * 清除保存的所有的anchorId号
     */
    public void clearAnchorId(Context context) {
        List<String> list = getAnchorIds(context);
        if(list!=null){
            for (int i = 0; i < list.size(); i++) {
                PushInit.deleteTag(1, list.get(i).trim());
            }
        }

        SharedPreferenceManager.clear(context, "sp_name_anchor_id", "anchor_ids");
    }
}
