/*
 * Binds or unbinds an email address for a user through one shared POST endpoint; only the
 * parameter sets tell the two requests apart. Each reply is parsed into a BaseBean, and a valid
 * bean is sent to the caller's Handler with the success code and the bean itself. An invalid bean,
 * a JSON parse error or an HTTP failure all map to that operation's fail code with a message
 * string. Both methods return at once, and the result only arrives through the handler.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.BaseBean;
import com.zenlanor.platformsdk.http.JsonHttpResponseHandler;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.net.NetManager;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.platformsdk.net.NetParse;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.LOG;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定或解绑邮箱
 */
public class EmailTask extends BaseTask {

    public EmailTask(Context context) {
        super(context);
    }

    /**
     * Success codes carry a BaseBean and fail codes carry a String, so receivers must cast msg.obj
     * according to the code.
     */
    public static final int BIND_SUCCESS = 10000;
    public static final int BIND_FAIL = 10001;
    public static final int UNBIND_SUCCESS = 10002;
    public static final int UNBIND_FAIL = 10003;

    /**
     * 绑定邮箱
     * 
     * @param uid
     * @param domain
     * @param email
     * @param handler
     */
    public void bindEmail(String uid, String domain, String email, final Handler handler) {
        // The uid, domain and email all go into one parameter set, which the server reads as a
        // bind request.
        RequestParams params = NetParam.getBindEmailParams(uid, domain, email);
        // This is the same URL as unBindEmail, so the parameters alone decide which operation the
        // server performs.
        new NetManager(mContext).doPost(NetUrl.getBindOrUnBindEmail(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LOG.e("onSuccess JSONObject=" + response.toString());
                try {
                    BaseBean baseBean = NetParse.parseBaseBean(response);
                    // A bean that parses but is not valid is still a failure, and its server
                    // message becomes the payload.
                    if (baseBean.isValid()) {
                        dispatchMessage(BIND_SUCCESS, baseBean, handler);
                    } else {
                        dispatchMessage(BIND_FAIL, baseBean.getMsg(), handler);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught. A malformed reply gives BIND_FAIL with a fixed
                    // message.
                    e.printStackTrace();
                    dispatchMessage(BIND_FAIL, "连接异常", handler);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The status is appended to the message, e.g. 500 gives "请求失败500".
                dispatchMessage(BIND_FAIL, "请求失败" + statusCode, handler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * 解绑邮箱
     * 
     * @param uid
     * @param domain
     * @param handler
     */
    public void unBindEmail(String uid, String domain, final Handler handler) {
        // Unlike bindEmail, no address is sent, only uid and domain.
        RequestParams params = NetParam.getUnBindEmailParams(uid, domain);
        new NetManager(mContext).doPost(NetUrl.getBindOrUnBindEmail(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LOG.e("onSuccess JSONObject=" + response.toString());
                try {
                    BaseBean baseBean = NetParse.parseBaseBean(response);
                    // Same rule as binding: only a valid bean counts as success.
                    if (baseBean.isValid()) {
                        dispatchMessage(UNBIND_SUCCESS, baseBean, handler);
                    } else {
                        dispatchMessage(UNBIND_FAIL, baseBean.getMsg(), handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error maps to UNBIND_FAIL with the same fixed text that bindEmail
                    // uses.
                    dispatchMessage(UNBIND_FAIL, "连接异常", handler);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // An HTTP failure gives UNBIND_FAIL with the status code appended.
                dispatchMessage(UNBIND_FAIL, "请求失败" + statusCode, handler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
