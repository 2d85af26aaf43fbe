/*
 * Builds one JSON record per playback event and appends it to a "logs" array that is kept as a
 * string in private SharedPreferences. When a network is available, it posts the whole array to a
 * server. setPlayerData builds the record, collectData merges it with the stored array and decides
 * whether to keep or send, and sendDataToServer clears storage before a background POST. The POST
 * thread writes the batch back if the reply is not 200 or an exception occurs. PREFERENCES_NAME is
 * static and is set by the constructor, so an instance must be constructed before any storage
 * method runs.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计PlayerData数据,收集数据并提交到服务器
 *
 */
class CYouSPD {

    private static final String TAG = "CYouSPD";

    /**
     * Key under which the serialized {"logs":[...]} string is stored.
     */
    private static final String STATISTICAL_PLAYER_DATA = "cyouplayer_statistical_player_data";

    /**上下文**/
    private Context mContext = null;

    /**收集数据中转名**/
    private static String PREFERENCES_NAME;

    /**提交数据所需的最少条数**/
    private static final int haveNetFlag = 1;

    /**无网络时收集数据条数上限800**/
    private static final int notNetFlag = 800;

    /**提交数据到服务器的地址**/
    private static String URL = com.zenlanor.meinvshow.MainConfig.SERVER + "/media/cms/v2/rest/playerlog/loginfo";

    /* 通过构造函数读取上下文 */
    public CYouSPD(Context context) {
        this.mContext = context;
        String packageNamePlus = mContext.getPackageName();
        // For a package "a.b.c" this gives "a_b_c_cyouplayer"; being static, every instance shares
        // and rewrites this one value.
        PREFERENCES_NAME = packageNamePlus.replace(".", "_") + "_cyouplayer";
    }

    /**
     * 收集播放数据然后提交
     */
    public void setPlayerData(String type, String playtime, String duration, String src, String br, String res, String fmt, String afmt,
                              String vfmt, String vpixfmt, String vrefs, String vprofile) {
        String uid = CYouGlobal.getDeviceUuid(mContext); // 用户设备唯一性标识
        // Without a device id nothing is built or stored; the call returns before touching
        // SharedPreferences.
        if (TextUtils.isEmpty(uid))
            return;
        String appid = mContext.getPackageName(); // 用户应用的包名
        String ua = CYouGlobal.getDeviceUA(mContext); // 设备UA
        String appname = CYouGlobal.getApplicationName(mContext); // 应用名称

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("appid", setNull(appid));// 用户应用的包名
            object.put("appname", setNull(appname)); // 应用名称
            object.put("type", setNull(type));//类型
            object.put("uid", setNull(uid)); // 用户设备唯一性标识
            object.put("ua", setNull(ua)); // 设备ua
            object.put("playtime", setNull(playtime));// 播放时间
            object.put("duration", setNull(duration)); // 视频时长
            object.put("src", setNull(src)); // 视频地址
            object.put("br", setNull(br)); // 视频码率
            object.put("res", setNull(res)); // 视频分辨率
            object.put("fmt", setNull(fmt));
            object.put("afmt", setNull(afmt)); // 音频类型
            object.put("vfmt", setNull(vfmt)); // 视频格式
            object.put("vpixfmt", setNull(vpixfmt)); // 视频像素格式
            object.put("vrefs", setNull(vrefs));
            object.put("vprofile", setNull(vprofile));

        } catch (Exception e) {
            // If put fails, the partly filled object is still passed on to collectData below.
            e.printStackTrace();
        }
        collectData(object);
    }

    /**
     * Maps null or "" to "", so every key is present in the record with a string value, since
     * JSONObject.put with a null value would remove the key instead.
     */
    private String setNull(String param) {
        if (TextUtils.isEmpty(param)) {
            param = "";
        }
        return param;
    }

    /**
     * 将数据追加到已保存的logs数组中保存,有网络时提交到服务器
     *
     * 格式: { "logs": [ {...}, {...} ] }
     */
    private void collectData(JSONObject data) {
        JSONArray array;
        String data_temp;
        JSONObject logs;
        try {
            data_temp = readStatisticalData();
            if (TextUtils.isEmpty(data_temp)) {
                array = new JSONArray();
            } else {
                // The stored string must parse as an object holding a "logs" array; otherwise
                // JSONException is caught below and the new record is dropped.
                JSONObject record = new JSONObject(data_temp);
                array = record.getJSONArray("logs");
            }
            // Online, the record is always appended whatever the count; offline, it is appended
            // only below 800 records. For example, offline with 799 stored it becomes 800, and the
            // next offline record is discarded without any write.
            if (CYouGlobal.isNetworkAvailable(mContext) || (array.length() < notNetFlag)) {//当前有网络 或者 保存的条数未满

                array.put(data);
                logs = new JSONObject();
                logs.put("logs", array);
                keepStatisticalData(logs.toString());//将收集数据保存到sharepreferences

                // With haveNetFlag at 1 and at least one record just appended, this reduces to the
                // network check.
                if (CYouGlobal.isNetworkAvailable(mContext) && (array.length() >= haveNetFlag)) {
                	//发送数据到服务器
                    sendDataToServer(logs.toString());
                }

            }
        } catch (JSONException e) {
            //不发送数据
            Log.e(TAG, "collectData 统计数据异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 读取收集数据
     */
    private String readStatisticalData() {
        String statistical_data;
        SharedPreferences sharedPreferences_tagged = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns "" when nothing has been stored, which collectData treats as a fresh empty
        // array.
        statistical_data = sharedPreferences_tagged.getString(STATISTICAL_PLAYER_DATA, "");
        return statistical_data;
    }

    /**
     * 保存统计数据
     */
    private void keepStatisticalData(String statistical_data) {
        SharedPreferences sharedPreferences_tagged = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sharedPreferences_tagged.edit().putString(STATISTICAL_PLAYER_DATA, statistical_data).commit();
    }

    /**
     * 向远端提交数据
     */
    private void sendDataToServer(final String data) {
        // Storage is cleared on the calling thread before the request starts, so records collected
        // while it is in flight begin a new array; on failure the thread writes the sent batch
        // over whatever is stored at that moment.
        clearData();
        new Thread() {

            @Override
            public void run() {

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Both the connect and read timeouts are 5000 ms; a timeout throws and lands
                    // in the catch that restores the batch.
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);// 设置连接超时时间
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);// 设置读取超时时间
                    HttpClientParams.setRedirecting(httpClient.getParams(), true); //设置要重定向
                    HttpPost httpPost = new HttpPost(URL);
                    httpPost.setHeader("Content-Type", "application/json");// 请求头部数据
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("User-Agent", CYouGlobal.getDeviceUA(mContext));
                    httpPost.setEntity(new StringEntity(data, "UTF-8"));//设置请求正文数据
                    HttpResponse response = httpClient.execute(httpPost);
                    // Only status 200 counts as delivered; any other code, including other 2xx
                    // codes, keeps the batch for the next send.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {//提交到服务器失败，重新保存数据  
                        keepStatisticalData(data);
                    }
                } catch (Exception e) {//出现异常，重新保存数据
                    e.printStackTrace();
                    // Network errors, timeouts and encoding failures all keep the unsent batch so
                    // the next online call resends it.
                    keepStatisticalData(data);
                }
            }

        }.start();


    }

    /**
     * 清除上一次收集的数据
     */
    private void clearData() {
        SharedPreferences sharedPreferences_tagged = mContext.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously, so storage is already empty when the POST thread starts.
        sharedPreferences_tagged.edit().remove(STATISTICAL_PLAYER_DATA).commit();
    }

}
