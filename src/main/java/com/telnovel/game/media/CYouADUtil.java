/*
 * Fetches the data for two ads, a start ad from entries named premovie and a pause ad from entries
 * named pausemovie, from a JSON endpoint, keeps the parsed values in per-instance fields and hands
 * them out through getters. startRequest first clears every field with init, then gets the
 * response body through getRequestStream and fills the start-ad or pause-ad fields from each entry
 * of the root array. Every request, including the background cc and sc calls, sends the cookie
 * string saved in SharedPreferences and replaces it with the cookies from a successful reply.
 * startRequest blocks until the fetch and parse finish, so the getters hold the new values only
 * after it returns; stopRequest shuts down the client of the latest ad request.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告获取工具类 该类负责从广告接口获取广告地址，图片地址，跳转地址
 * 
 */
@SuppressWarnings("deprecation")
class CYouADUtil
{
    /**
     * Format codes held in mStartAdFmt and mPauseAdFmt; startRequest maps the ad_fmt text to one
     * of them without regard to case, and any text not listed gives AD_FMT_OTHRER.
     */
    public static final int AD_FMT_FLV = 0; // FLV格式
    public static final int AD_FMT_MP4 = 1; // MP4格式
    public static final int AD_FMT_GIF = 2; // GIF格式
    public static final int AD_FMT_PNG = 3; // PNG格式
    public static final int AD_FMT_JPG = 4; // JPG格式
    public static final int AD_FMT_BMP = 5; // BMP格式
    public static final int AD_FMT_OTHRER = 100; // 其他格式

    /**
     * The full-size pair is what startRequest passes to appendSizeToUrl for a start ad whose
     * ad_type is 1.
     */
    private static final int START_AD_FULL_WIDTH = 1920; // 前贴片全屏分辨率宽
    private static final int START_AD_FULL_HEIGHT = 1080; // 前贴片全屏分辨率高
    private static final int START_AD_COMMON_WIDTH = 1080;// 前贴片普清分辨率宽
    private static final int START_AD_COMMON_HEIGHT = 600; // 前贴片普清分辨率高

    /**
     * Passed to appendSizeToUrl for a pause ad whose ad_type is 1.
     */
    private static final int PAUSE_AD_WIDTH = 980; // 暂停广告分辨率宽度
    private static final int PAUSE_AD_HEIGHT = 660; // 暂停广告分辨率高度

    /**
     * Static, so it is shared by every instance and set again by each constructor call; instances
     * in the same package always compute the same name.
     */
    private static String PREFERENCES_NAME;
    /**
     * Key for the cookie string from the last successful request; getRequestStream sends it as the
     * Cookie header and overwrites it after a 200 reply that carried cookies.
     */
    private static final String ALLYES_COOKIES = "cyouplayer_allyes_cookies";

    /**
     * Changed only by requests made with isRequestAd true: true after an HTTP 200, false after any
     * other status or an exception. init does not clear it, so when startRequest returns early for
     * lack of network the previous result stays.
     */
    private boolean mIsRequestAdOk = false; // 前贴片广告接口是否正常

    private Context mContext = null;
    /**
     * Client of the most recent ad request, kept so stopRequest can shut it down; the cc and sc
     * requests use their own clients, which are never stored here.
     */
    private HttpClient mHttpClient = null;
    private String mUrl = null;

    // 前贴片广告参数
    private int mStartAdId;
    /**
     * init resets these start-ad fields (id -1, format AD_FMT_OTHRER, other numbers 0, strings
     * null). Before the first startRequest they hold Java defaults, so the id reads 0 rather than
     * -1.
     */
    private String mStartAdUrl;
    private String mStartAdTitle;
    private int mStartAdDuration;
    private int mStartAdType;
    private int mStartAdFmt;
    private int mStartAdJumpType;
    private String mStartAdJumpUrl;
    private String mStartAdAppName;
    private String mStartAdAppIconUrl;
    private String mStartAdAppBundleId;
    private int mStartAdAppSize;
    private String mStartAdCcUrl;
    private String mStartAdScUrl;

    // 暂停广告参数
    private int mPauseAdId;
    /**
     * Pause-ad fields, reset by init in the same way as the start-ad fields; there is no duration
     * for the pause ad.
     */
    private String mPauseAdUrl;
    private String mPauseAdTitle;
    private int mPauseAdType;
    private int mPauseAdFmt;
    private int mPauseAdJumpType;
    private String mPauseAdJumpUrl;
    private String mPauseAdAppName;
    private String mPauseAdAppIconUrl;
    private String mPauseAdAppBundleId;
    private int mPauseAdAppSize;
    private String mPauseAdCcUrl;
    private String mPauseAdScUrl;

    /**
     * Builds the preferences file name from the package name, e.g. a.b.c becomes a_b_c_cyouplayer.
     */
    public CYouADUtil(Context context)
    {
        mContext = context;
        String packageName = mContext.getPackageName();
        PREFERENCES_NAME = packageName.replace(".", "_") + "_cyouplayer";
    }

    // 获取Request的数据流
    private InputStream getRequestStream(String url, boolean isRequestAd)
    {
        // Performs a blocking GET and returns the response body stream on HTTP 200, or null on any
        // other status or on any exception; the caller reads and closes the stream. With
        // isRequestAd true it also records the outcome in mIsRequestAdOk and exposes the client to
        // stopRequest.
        try
        {
            URL url1 = new URL(url);
            // The URL is rebuilt through the multi-argument URI constructor so characters in the
            // path or query that are illegal in a URI get percent-encoded; the fragment is dropped.
            URI uri = new URI(url1.getProtocol(), null, url1.getHost(), url1.getPort(),
                    url1.getPath(), url1.getQuery(), null);

            // A new client starts with an empty cookie store, so cookies from earlier calls reach
            // the server only through the saved string added as a Cookie header below.
            HttpClient httpClient = new DefaultHttpClient(); // 开启连接
            if (isRequestAd)
            {
                // Stored before execute so that stopRequest, called from another thread, can close
                // this connection while the request is still in progress.
                mHttpClient = httpClient;
            }

            // 连接超时时间
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    10000);
            // 读取超时时间
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
            // 设置是否自动重定向
            HttpClientParams.setRedirecting(httpClient.getParams(), true);

            HttpGet reqGet = new HttpGet(uri); // 发起请求
            reqGet.setHeader("User-Agent", CYouGlobal.getDeviceUA(mContext));
            // An empty string means nothing has been saved yet, so no Cookie header is sent.
            if (!TextUtils.isEmpty(getCookies()))
            {
                reqGet.setHeader("Cookie", getCookies());
            }
            HttpResponse httpResponse = null;
            httpResponse = httpClient.execute(reqGet); // 执行发送

            if (HttpStatus.SC_OK == httpResponse.getStatusLine()
                    .getStatusCode()) // 成功
            {
                if (isRequestAd)
                {
                    mIsRequestAdOk = true;
                    Log.d("AD", "广告接口 收到回复");
                }

                // The store holds only cookies received during this call, including any redirects
                // it followed. Cookies with an empty name or value are dropped, so cookies a=1 and
                // b=2 are saved as a=1;b=2; and replace the old string. When no cookie qualifies,
                // the old value stays.
                List<Cookie> cookies = ((DefaultHttpClient) httpClient)
                        .getCookieStore().getCookies();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < cookies.size(); i++)
                {
                    Cookie cookie = cookies.get(i);
                    String cookieName = cookie.getName();
                    String cookieValue = cookie.getValue();
                    if (!TextUtils.isEmpty(cookieName)
                            && !TextUtils.isEmpty(cookieValue))
                    {
                        sb.append(cookieName + "=");
                        sb.append(cookieValue + ";");
                    }
                }
                if (!TextUtils.isEmpty(sb.toString()))
                {
                    storeCookies(sb.toString());
                }

                // The entity stream stays tied to this client's connection until the caller has
                // read and closed it.
                return httpResponse.getEntity().getContent(); // 返回数据接口
            }
            else
            {
                if (isRequestAd)
                {
                    Log.d("AD",
                            "广告接口 请求失败，错误码："
                                    + httpResponse.getStatusLine()
                                            .getStatusCode());
                    mIsRequestAdOk = false;
                }
            }
        }
        catch (Exception e)
        {
            // Catches malformed URLs, URI syntax errors, timeouts after 10 seconds and I/O
            // failures; each of these ends in the null return below.
            e.printStackTrace();

            if (isRequestAd)
            {
                Log.d("AD", "广告接口 请求失败");
                mIsRequestAdOk = false;
            }
        }
        return null;
    }

    /**
     * Writes synchronously with commit and replaces any previous value under ALLYES_COOKIES.
     */
    private void storeCookies(String cookies)
    {
        final SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(ALLYES_COOKIES, cookies).commit();
    }

    /**
     * Returns the saved cookie string, or an empty string when none has been saved.
     */
    private String getCookies()
    {
        final SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        String cookies = sharedPreferences.getString(ALLYES_COOKIES, "");
        return cookies;
    }

    /**
     * Reads 4096-byte chunks until end of stream and closes the input. A read failure propagates
     * to the outer catch in startRequest. An empty body gives an empty array, never null.
     */
    private byte[] readStream4Byte(InputStream is) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = -1;
        while (-1 != (len = is.read(buffer)))
        {
            baos.write(buffer, 0, len);
        }
        baos.close();
        is.close();

        return baos.toByteArray();
    }

    /**
     * Runs at the start of every startRequest, so no value from an earlier response remains; id -1
     * and AD_FMT_OTHRER mark that no matching entry was parsed.
     */
    private void init()
    {
        // 前贴片广告信息
        mStartAdAppIconUrl = null;
        mStartAdAppName = null;
        mStartAdAppBundleId = null;
        mStartAdAppSize = 0;
        mStartAdCcUrl = null;
        mStartAdDuration = 0;
        mStartAdFmt = AD_FMT_OTHRER;
        mStartAdJumpType = 0;
        mStartAdJumpUrl = null;
        mStartAdScUrl = null;
        mStartAdType = 0;
        mStartAdUrl = null;
        mStartAdTitle = null;
        mStartAdId = -1;

        // 暂停广告信息
        mPauseAdAppIconUrl = null;
        mPauseAdAppName = null;
        mPauseAdAppBundleId = null;
        mPauseAdAppSize = 0;
        mPauseAdCcUrl = null;
        mPauseAdFmt = AD_FMT_OTHRER;
        mPauseAdJumpType = 0;
        mPauseAdJumpUrl = null;
        mPauseAdScUrl = null;
        mPauseAdType = 0;
        mPauseAdUrl = null;
        mPauseAdTitle = null;
        mPauseAdId = -1;
    }

    /**
     * 进行广告请求
     * 
     * @param url
     */
    public void startRequest(String url)
    {
        // Runs on the calling thread and blocks for the whole fetch, bounded by the 10-second
        // connect and read timeouts. Each failure is logged and swallowed, leaving the fields at
        // their init values or at whatever was parsed before the failure.
        mUrl = url;
        init();

        try
        {
            if (!CYouGlobal.isNetworkAvailable(mContext))
            {
                Log.d("AD", "广告接口 网络未连接，停止请求");
                return;
            }

            Log.d("AD", "广告接口 请求开始:" + url);
            InputStream request = getRequestStream(mUrl, true);
            if (request == null)
            {
                return;
            }

            byte[] response = readStream4Byte(request);
            request.close();
            Log.d("AD", "广告接口 数据接收完毕");

            if (response == null)
            {
                return;
            }

            // Decoded with the platform default charset, which is UTF-8 on Android.
            final String responseString = new String(response);

            if (TextUtils.isEmpty(responseString))
            {
                return;
            }

            // Expects an object whose root array holds entries, each with a chan object carrying
            // name, id, cc, sc and a custom object with the ad fields. Invalid JSON or a missing
            // root array ends the whole parse in the outer catch.
            JSONObject jsonObjectResponse = new JSONObject(responseString);
            JSONArray jsonArray = jsonObjectResponse.getJSONArray("root");
            // Entries are handled in order, so a later entry of the same kind overwrites the
            // fields an earlier one set.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Per-entry try: a missing key (org.json getString throws) or a non-numeric id,
                // ad_type, ad_duration or redirect_type stops this entry, but fields already
                // assigned from it keep their new values, and later entries are still processed.
                try
                {
                    JSONObject temp = jsonArray.getJSONObject(i);
                    JSONObject jsonObjectChan = temp.getJSONObject("chan");
                    JSONObject jsonObjectCustom = jsonObjectChan
                            .getJSONObject("custom");
                    String targetstr = jsonObjectChan.getString("name");
                    if (null == targetstr)
                    {
                        continue;
                    }

                    // Substring match on the channel name; premovie is tested first, so a name
                    // containing both words fills only the start ad.
                    if(targetstr.indexOf("premovie") >= 0)
                    {// 前贴片视频
                        mStartAdId = Integer.parseInt(jsonObjectChan
                                .getString("id"));
                        mStartAdType = Integer.parseInt(jsonObjectCustom
                                .getString("ad_type"));
                        mStartAdUrl = jsonObjectCustom.getString("ad_url");
                        // Only ad_type 1 URLs get a size suffix, e.g. img/a.jpg becomes
                        // img/a_1920_1080.jpg.
                        if (mStartAdType == 1)
                        {
                            mStartAdUrl = appendSizeToUrl(mStartAdUrl,
                                    START_AD_FULL_WIDTH, START_AD_FULL_HEIGHT);
                        }
                        mStartAdDuration = Integer.parseInt(jsonObjectCustom
                                .getString("ad_duration"));
                        mStartAdTitle = jsonObjectCustom.getString("ad_title");

                        String adfmt = jsonObjectCustom.getString("ad_fmt");
                        // An empty ad_fmt leaves the format as it was: AD_FMT_OTHRER after init,
                        // unless an earlier premovie entry set it.
                        if (!TextUtils.isEmpty(adfmt))
                        {
                            if (adfmt.toLowerCase().equals("flv"))
                            {
                                mStartAdFmt = AD_FMT_FLV;
                            }
                            else if (adfmt.toLowerCase().equals("mp4"))
                            {
                                mStartAdFmt = AD_FMT_MP4;
                            }
                            else if (adfmt.toLowerCase().equals("gif"))
                            {
                                mStartAdFmt = AD_FMT_GIF;
                            }
                            else if (adfmt.toLowerCase().equals("jpg"))
                            {
                                mStartAdFmt = AD_FMT_JPG;
                            }
                            else if (adfmt.toLowerCase().equals("png"))
                            {
                                mStartAdFmt = AD_FMT_PNG;
                            }
                            else if (adfmt.toLowerCase().equals("bmp"))
                            {
                                mStartAdFmt = AD_FMT_BMP;
                            }
                            else
                            {
                                mStartAdFmt = AD_FMT_OTHRER;
                            }
                        }

                        mStartAdJumpType = Integer
                                .parseInt(jsonObjectCustom
                                        .getString("redirect_type"));
                        mStartAdJumpUrl = jsonObjectCustom
                                .getString("redirect_url");

                        mStartAdAppName = jsonObjectCustom
                                .getString("app_name");
                        mStartAdAppIconUrl = jsonObjectCustom
                                .getString("app_icon");
                        mStartAdAppBundleId = jsonObjectCustom
                                .getString("bundle_identifer");
                        // Parsed in its own try so a missing or non-numeric app_size becomes 0
                        // instead of ending the whole entry.
                        try
                        {
                            mStartAdAppSize = Integer
                                    .parseInt(jsonObjectCustom
                                            .getString("app_size"));
                        }
                        catch (Exception e)
                        {
                            mStartAdAppSize = 0;
                        }

                        // cc and sc come from chan rather than custom; doStartAdCc and doStartAdSc
                        // later request these URLs.
                        mStartAdCcUrl = jsonObjectChan.getString("cc");
                        mStartAdScUrl = jsonObjectChan.getString("sc");

                        Log.d("AD", "广告接口 前贴片广告数据获取成功");
                    }
                    else if (targetstr.indexOf("pausemovie") >= 0)
                    {// 暂停广告
                        mPauseAdId = Integer.parseInt(jsonObjectChan
                                .getString("id"));
                        mPauseAdType = Integer.parseInt(jsonObjectCustom
                                .getString("ad_type"));
                        mPauseAdUrl = jsonObjectCustom.getString("ad_url");
                        // Pause ads get the 980 by 660 suffix, e.g. img/p.png becomes
                        // img/p_980_660.png.
                        if (mPauseAdType == 1)
                        {
                            mPauseAdUrl = appendSizeToUrl(mPauseAdUrl,
                                    PAUSE_AD_WIDTH, PAUSE_AD_HEIGHT);
                        }
                        mPauseAdTitle = jsonObjectCustom.getString("ad_title");

                        String adfmt = jsonObjectCustom.getString("ad_fmt");
                        if (!TextUtils.isEmpty(adfmt))
                        {
                            if (adfmt.toLowerCase().equals("flv"))
                            {
                                mPauseAdFmt = AD_FMT_FLV;
                            }
                            else if (adfmt.toLowerCase().equals("mp4"))
                            {
                                mPauseAdFmt = AD_FMT_MP4;
                            }
                            else if (adfmt.toLowerCase().equals("gif"))
                            {
                                mPauseAdFmt = AD_FMT_GIF;
                            }
                            else if (adfmt.toLowerCase().equals("jpg"))
                            {
                                mPauseAdFmt = AD_FMT_JPG;
                            }
                            else if (adfmt.toLowerCase().equals("png"))
                            {
                                mPauseAdFmt = AD_FMT_PNG;
                            }
                            else if (adfmt.toLowerCase().equals("bmp"))
                            {
                                mPauseAdFmt = AD_FMT_BMP;
                            }
                            else
                            {
                                mPauseAdFmt = AD_FMT_OTHRER;
                            }
                        }

                        mPauseAdJumpType = Integer.parseInt(jsonObjectCustom
                                .getString("redirect_type"));
                        mPauseAdJumpUrl = jsonObjectCustom
                                .getString("redirect_url");

                        mPauseAdAppName = jsonObjectCustom
                                .getString("app_name");
                        mPauseAdAppIconUrl = jsonObjectCustom
                                .getString("app_icon");
                        mPauseAdAppBundleId = jsonObjectCustom
                                .getString("bundle_identifer");
                        try
                        {
                            mPauseAdAppSize = Integer.parseInt(jsonObjectCustom
                                    .getString("app_size"));
                        }
                        catch (Exception e)
                        {
                            mPauseAdAppSize = 0;
                        }

                        mPauseAdCcUrl = jsonObjectChan.getString("cc");
                        mPauseAdScUrl = jsonObjectChan.getString("sc");

                        Log.d("AD", "广告接口 暂停贴片广告数据获取成功");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.d("AD", "广告接口 广告数据获取失败");
                    continue;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("AD", "广告接口 广告数据获取失败");
        }
    }

    // 根据分辨率信息修改图片url
    private String appendSizeToUrl(String url, int width, int height)
    {
        // Inserts _width_height before the last dot; null or empty input gives an empty string. A
        // URL with no dot makes substring(0, -1) throw, and the per-entry catch in startRequest
        // then drops the rest of that entry.
        if (TextUtils.isEmpty(url))
        {
            return "";
        }
        int lastindex = url.lastIndexOf(".");// 获取点的下标
        String iamge_name = url.substring(0, lastindex);// 获取图片名称
        String image_resolution = "_" + width + "_" + height;// 拼分辨率字符串
        String image_suffix = url.substring(lastindex);// 包含点在内的图片后缀

        return iamge_name + image_resolution + image_suffix;
    }

    /**
     * 停止广告请求
     */
    public void stopRequest()
    {
        // Shuts down the latest ad client's connection manager, which closes its connections while
        // a fetch is still running in startRequest on another thread. Clearing the field makes a
        // second call do nothing; cc and sc requests are not affected.
        if (mHttpClient != null)
        {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
    }

    // 获取前贴片ID
    public int getStartAdId()
    {
        // -1 after init when no premovie entry gave a numeric id.
        return mStartAdId;
    }

    // 获取前贴片地址
    public String getStartAdUrl()
    {
        return mStartAdUrl;
    }

    // 获取前贴片标题
    public String getStartAdTitle()
    {
        return mStartAdTitle;
    }

    // 获取前贴片播放时长
    public int getStartAdDuration()
    {
        // The ad_duration value as received; no unit conversion is done here.
        return mStartAdDuration;
    }

    // 获取前贴片类型
    public int getStartAdType()
    {
        return mStartAdType;
    }

    // 获取前贴片格式
    public int getStartAdFmt()
    {
        return mStartAdFmt;
    }

    // 获取前贴片跳转类型
    public int getStartAdJumpType()
    {
        return mStartAdJumpType;
    }

    // 获取前贴片跳转地址
    public String getStartAdJumpUrl()
    {
        return mStartAdJumpUrl;
    }

    // 获取前贴片APP名称
    public String getStartAdAppName()
    {
        return mStartAdAppName;
    }

    // 获取前贴片APP ICON地址
    public String getStartAdAppIconUrl()
    {
        return mStartAdAppIconUrl;
    }

    // 获取前贴片APP 包名
    public String getStartAdAppBundleId()
    {
        return mStartAdAppBundleId;
    }

    // 获取前贴片APP 大小
    public int getStartAdAppSize()
    {
        // 0 when app_size was missing or not a number.
        return mStartAdAppSize;
    }

    // 获取前贴片CC地址
    public String getStartAdCcUrl()
    {
        return mStartAdCcUrl;
    }

    // 获取前贴片SC地址
    public String getStartAdScUrl()
    {
        return mStartAdScUrl;
    }

    // 获取暂停贴片ID
    public int getPauseAdId()
    {
        return mPauseAdId;
    }

    // 获取暂停贴片地址
    public String getPauseAdUrl()
    {
        return mPauseAdUrl;
    }

    // 获取暂停贴片标题
    public String getPauseAdTitle()
    {
        return mPauseAdTitle;
    }

    // 获取暂停贴片类型
    public int getPauseAdType()
    {
        return mPauseAdType;
    }

    // 获取暂停贴片格式
    public int getPauseAdFmt()
    {
        return mPauseAdFmt;
    }

    // 获取暂停贴片跳转类型
    public int getPauseAdJumpType()
    {
        return mPauseAdJumpType;
    }

    // 获取暂停贴片跳转地址
    public String getPauseAdJumpUrl()
    {
        return mPauseAdJumpUrl;
    }

    // 获取暂停贴片APP名称
    public String getPauseAdAppName()
    {
        return mPauseAdAppName;
    }

    // 获取暂停贴片APP ICON
    public String getPauseAdAppIconUrl()
    {
        return mPauseAdAppIconUrl;
    }

    // 获取暂停贴片APP 包名
    public String getPauseAdAppBundleId()
    {
        return mPauseAdAppBundleId;
    }

    // 获取暂停贴片APP 大小
    public int getPauseAdAppSize()
    {
        return mPauseAdAppSize;
    }

    // 获取暂停贴片CC地址
    public String getPauseAdCcUrl()
    {
        return mPauseAdCcUrl;
    }

    // 获取暂停贴片SC地址
    public String getPauseAdScUrl()
    {
        return mPauseAdScUrl;
    }

    /**
     * Sends a GET to the start ad's cc URL on a new thread and ignores the returned stream. With
     * isRequestAd false it leaves mIsRequestAdOk and mHttpClient untouched, but a 200 reply still
     * updates the saved cookies. Nothing is sent when the URL is empty or there is no network.
     */
    public void doStartAdCc()
    {
        if (!TextUtils.isEmpty(mStartAdCcUrl)
                && CYouGlobal.isNetworkAvailable(mContext))
        {
            // A new thread per call, so the blocking GET never holds up the caller.
            new Thread()
            {
                public void run()
                {
                    getRequestStream(mStartAdCcUrl, false);
                }
            }.start();
        }
    }

    /**
     * Same as doStartAdCc, but for the pause ad's cc URL.
     */
    public void doPauseAdCc()
    {
        if (!TextUtils.isEmpty(mPauseAdCcUrl)
                && CYouGlobal.isNetworkAvailable(mContext))
        {
            new Thread()
            {
                public void run()
                {
                    getRequestStream(mPauseAdCcUrl, false);
                }
            }.start();
        }
    }

    /**
     * Same as doStartAdCc, but for the start ad's sc URL.
     */
    public void doStartAdSc()
    {
        if (!TextUtils.isEmpty(mStartAdScUrl)
                && CYouGlobal.isNetworkAvailable(mContext))
        {
            new Thread()
            {
                public void run()
                {
                    getRequestStream(mStartAdScUrl, false);
                }
            }.start();
        }
    }

    /**
     * Same as doStartAdCc, but for the pause ad's sc URL.
     */
    public void doPauseAdSc()
    {
        if (!TextUtils.isEmpty(mPauseAdScUrl)
                && CYouGlobal.isNetworkAvailable(mContext))
        {
            new Thread()
            {
                public void run()
                {
                    getRequestStream(mPauseAdScUrl, false);
                }
            }.start();
        }
    }

    // 返回广告接口是否成功
    public boolean getIsRequestAdOk()
    {
        // Reports only whether the ad request got HTTP 200; it stays true even when the JSON that
        // followed failed to parse.
        return mIsRequestAdOk;
    }
}
