/*
 * Checks a login token with the server and reports to the caller's Handler either SUCCESS with the
 * parsed UserInfo or FAIL with a message string. A null token fails at once and no request is
 * sent. Otherwise the three token values and a timestamp go out as a GET, and the JSON reply
 * decides the outcome. When the server rejects the token, the stored token is cleared through
 * TokenManagerTask, so a later startup check will not find it in the cache.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.Token;
import com.zenlanor.platformsdk.bean.UserInfo;
import com.zenlanor.platformsdk.http.JsonHttpResponseHandler;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.net.NetManager;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.platformsdk.net.NetParse;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.LOG;

import org.apache.http.Header;
import org.json.JSONObject;

public class AuthTokenTask extends BaseTask {

    public AuthTokenTask(Context context) {
        super(context);
    }

    /**
     * token 验证返回码 (10000 验证成功, 10001 验证失败)
     */
    public static final int SUCCESS = 10000;
    public static final int FAIL = 10001;

    /**
     * 验证后台token
     * 
     * @param token
     * @param handler
     */
    public void authToken(Token token, final Handler handler) {
        if (token != null) {
            // The timestamp is the current time in milliseconds, turned into a decimal string and
            // sent with the token values.
            String timestamp = System.currentTimeMillis() + "";
            RequestParams params = NetParam.getAuthTokenParams(token.getPpinf17173(), token.getPprdig17173(),
                    token.getPpmdig17173(), timestamp);
            new NetManager(mContext).doGet(NetUrl.getAuthToken(), params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LOG.e("onSuccess JSONObject=" + response.toString());
                    try {
                        UserInfo user = NetParse.parseAuthToken(response);
                        // Only a valid reply sends UserInfo as the payload. An invalid one sends
                        // the server's message string instead, so receivers must cast msg.obj
                        // according to the code.
                        if (user.isValid()) {
                            dispatchMessage(SUCCESS, user, handler);
                        } else {
                            dispatchMessage(FAIL, user.getMsg(), handler);
                            new TokenManagerTask(mContext).clear();// 删除无效的TOKEN
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or from the dispatch becomes FAIL with a
                        // fixed message, so this path still sends one reply.
                        dispatchMessage(FAIL, "连接异常", handler);
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The HTTP status is appended to the message, e.g. status 500 gives "请求失败500".
                    // The stored token is kept in this case.
                    dispatchMessage(FAIL, "请求失败" + statusCode, handler);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } else {
            // A null token still answers through the handler, so callers always get a message and
            // never an exception.
            dispatchMessage(FAIL, "TOKEN失效 ,请重新登录", handler);
        }
    }
}
