/*
 * Fetches captcha images and sends them to a caller's Handler as Bitmap payloads. getCaptcha
 * downloads the image bytes directly and replies SUCCESS or FAIL. refreshCaptcha asks the same URL
 * for JSON that names an image path, joins that path to NetUrl.BASE_URL and downloads it with
 * getBitmapFrom, replying REFRESH_SUCCESS or REFRESH_FAIL. Both calls are asynchronous and return
 * before any reply arrives. The session id passed in only goes into the request parameters.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.Captcha;
import com.zenlanor.platformsdk.http.BinaryHttpResponseHandler;
import com.zenlanor.platformsdk.http.JsonHttpResponseHandler;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.net.NetManager;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.platformsdk.net.NetParse;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.LOG;
import com.zenlanor.platformsdk.utils.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取验证码（包括获取、刷新验证码）
 */
public class CaptchaTask extends BaseTask {

    /**
     * 获取及刷新验证码返回码 (10001 获取验证码成功 ,10002 刷新验证码成功 ,10003 获取验证码失败 ,10004
     * 刷新验证码失败)
     */
    public static final int SUCCESS = 10001;
    /**
     * Success codes carry a Bitmap and failure codes carry a String, so receivers must cast
     * msg.obj according to the code.
     */
    public static final int REFRESH_SUCCESS = 10002;
    public static final int FAIL = 10003;
    public static final int REFRESH_FAIL = 10004;

    public CaptchaTask(Context context) {
        super(context);
    }

    /**
     * 获取验证码
     * 
     * @param sessionId
     * @param handler
     */
    public void getCaptcha(String sessionId, final Handler handler) {
        RequestParams param = NetParam.getCaptchaParams(sessionId);
        // A binary handler is used because this endpoint answers with raw image bytes, not JSON.
        new NetManager(mContext).doGet(NetUrl.getCaptcha(), param, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // 获取图片成功
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                dispatchMessage(SUCCESS, bitmap, handler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // The status is appended to the message, e.g. 404 gives "请求失败404".
                dispatchMessage(FAIL, "请求失败" + statusCode, handler);
            }
        });
    }

    /**
     * 刷新验证码
     * 
     * @param sessionId
     * @param handler
     */
    public void refreshCaptcha(String sessionId, final Handler handler) {
        RequestParams param = NetParam.getRefreshCaptchaParams(sessionId);
        // This is the same URL as getCaptcha, but with refresh parameters, and the reply is parsed
        // as JSON instead of image bytes.
        new NetManager(mContext).doGet(NetUrl.getCaptcha(), param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LOG.e("onSuccess JSONObject=" + response.toString());
                try {
                    Captcha captchaObj = NetParse.parseCaptcha(response);
                    // An empty url in the reply means the refresh failed, and the server's message
                    // is passed on as REFRESH_FAIL.
                    if (Utils.isNotEmpty(captchaObj.getUrl())) {
                        // The path from the reply is appended straight to BASE_URL with no
                        // separator added between them.
                        String captchaUrl = NetUrl.BASE_URL + captchaObj.getUrl();
                        if (Utils.isNotEmpty(captchaObj.getUrl())) {
                            // The image comes from a second asynchronous download, so
                            // REFRESH_SUCCESS arrives after this onSuccess has already returned.
                            getBitmapFrom(captchaUrl, new DownLoadCallback() {
                                @Override
                                public void onSuccess(Bitmap mBitmap) {
                                    dispatchMessage(REFRESH_SUCCESS, mBitmap, handler);
                                }

                                @Override
                                public void onFail(String msg) {
                                    dispatchMessage(REFRESH_FAIL, "download bitmap error!", handler);
                                }
                            });
                        } else {
                            dispatchMessage(REFRESH_FAIL, "captcha or captcha url is null", handler);
                        }
                    } else {// 刷新失败
                        dispatchMessage(REFRESH_FAIL, captchaObj.getMsg(), handler);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught. Parse errors become REFRESH_FAIL with a fixed
                    // message.
                    dispatchMessage(REFRESH_FAIL, "连接异常", handler);
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // An HTTP failure reports REFRESH_FAIL with the status appended, the same way
                // getCaptcha reports FAIL.
                dispatchMessage(REFRESH_FAIL, "请求失败" + statusCode, handler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

}
