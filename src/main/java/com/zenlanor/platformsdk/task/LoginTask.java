/*
 * Logs a user in either with passport credentials or with an identity from a third-party platform,
 * and reports the outcome to the caller's Handler as message codes. Each path sends a network
 * request, parses the JSON reply into a Token, saves a valid token with TokenManagerTask, and then
 * verifies it with AuthTokenTask before reporting success with the UserInfo. A passport login
 * whose reply signals that a captcha is needed fetches the captcha image through CaptchaTask. All
 * results go through the base class's dispatchMessage with a code and a payload.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.R;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 官方通行证登录
 */
public class LoginTask extends BaseTask {

    public LoginTask(Context context) {
        super(context);
    }

    /**
     * Message codes for login(): LOGIN_SUCCESS carries a UserInfo, LOGIN_FAIL carries a String
     * error, and LOGIN_CAPTCHA carries a Bitmap to show the user.
     */
    public static final int LOGIN_SUCCESS = 1002;
    public static final int LOGIN_FAIL = 1003;
    public static final int LOGIN_CAPTCHA = 1004;
    /**
     * Compared with Token.getStatus() when the token is not valid, to choose the captcha branch
     * over a plain failure.
     */
    private static final String NEED_CAPTCHA = "10";// 验证码

    /**
     * 登录 (获取并验证token，需要验证码时返回验证码图片)
     * @param username 用户名
     * @param password 用户密码
     * @param verifycode 验证码
     * @param sessionid 验证码的sessionid
     * @param handler
     */
    public void login(final String username, String password, String verifycode, String sessionid,
            final Handler handler) {
        // The verifycode and sessionid are only meaningful on a retry after a LOGIN_CAPTCHA
        // result.
        RequestParams param = NetParam.getTokenParams(username, password, verifycode, sessionid);
        new NetManager(mContext).doPost(NetUrl.getToken(), param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LOG.e("onSuccess statusCode=" + statusCode);
                try {
                    // The username and package name are set before the validity check, so the
                    // saved token carries both.
                    String packageName = mContext.getPackageName();
                    Token token = NetParse.parseLoginToken(response);
                    token.setUsername(username);
                    token.setPackageName(packageName);
                    if (token.isValid()) {// 成功
                        // The token is saved before it is verified, so it stays stored even when
                        // AuthTokenTask later reports FAIL.
                        new TokenManagerTask(mContext).saveToken(token); // 保存token
                        // A second, nested request; the caller hears nothing until this Handler
                        // receives SUCCESS or FAIL.
                        new AuthTokenTask(mContext).authToken(token, new Handler() {
                            public void dispatchMessage(android.os.Message msg) {
                                switch (msg.what) {
                                    case AuthTokenTask.SUCCESS: // 用户TOKEN 验证成功
                                        UserInfo userInfo = (UserInfo) msg.obj;
                                        // The three values from the login token are copied onto
                                        // the UserInfo, so the caller receives them in one object.
                                        userInfo.setPpinf17173(token.getPpinf17173());
                                        userInfo.setPpmdig17173(token.getPpmdig17173());
                                        userInfo.setPprdig17173(token.getPprdig17173());
                                        LoginTask.this.dispatchMessage(LOGIN_SUCCESS, userInfo, handler);
                                        break;
                                    case AuthTokenTask.FAIL: // TOKEN失效 请重新登录
                                        String error = (String) msg.obj;
                                        LoginTask.this.dispatchMessage(LOGIN_FAIL, error, handler);
                                        break;
                                }
                            };
                        });
                    } else { // 登录失败
                        // If getStatus() returns null, equals throws, and the catch below turns it
                        // into LOGIN_FAIL.
                        if (token.getStatus().equals(NEED_CAPTCHA)) {// 需要输入验证码
                            // The captcha request uses the library-wide PassportLib.mSessionId,
                            // not the sessionid argument of this call.
                            new CaptchaTask(mContext).getCaptcha(PassportLib.mSessionId, new Handler() {
                                @Override
                                public void dispatchMessage(Message msg) {
                                    switch (msg.what) {
                                        case CaptchaTask.SUCCESS:
                                            Bitmap bitmap = (Bitmap) msg.obj;
                                            LoginTask.this.dispatchMessage(LOGIN_CAPTCHA, bitmap, handler);
                                            break;
                                        case CaptchaTask.FAIL:
                                            // When the image download fails, the bundled
                                            // passport_validcode drawable is sent instead, so the
                                            // caller still gets LOGIN_CAPTCHA with a Bitmap.
                                            BitmapDrawable bmpDraw = (BitmapDrawable) mContext.getResources().getDrawable(
                                                    R.drawable.passport_validcode);
                                            LoginTask.this.dispatchMessage(LOGIN_CAPTCHA, bmpDraw.getBitmap(), handler);
                                            break;
                                    }
                                    // Runs after the switch, so the normal Handler dispatch still
                                    // happens for every message.
                                    super.dispatchMessage(msg);
                                }
                            });
                        } else {
                            LoginTask.this.dispatchMessage(LOGIN_FAIL, token.getMsg(), handler);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing, saving or starting verification ends here, so
                    // the caller always gets a LOGIN_FAIL rather than no reply.
                    LoginTask.this.dispatchMessage(LOGIN_FAIL, "连接异常", handler);
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LoginTask.this.dispatchMessage(LOGIN_FAIL, "请求失败", handler);
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The HTTP status is appended to the message, for example status 500 gives
                // "请求失败500".
                LoginTask.this.dispatchMessage(LOGIN_FAIL, "请求失败" + statusCode, handler);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Message codes for otherLogin(): success carries a UserInfo, failure carries a String.
     */
    public static final int OTHER_LOGIN_SUCCESS = 1005;
    public static final int OTHER_LOGIN_FAILED = 1006;

    /**
     * 其他平台登陆
     * @param openId
     * @param platformId
     * @param nickName
     * @param handler
     */
    public void otherLogin(final String openId, int platformId, final String nickName, final Handler handler) {
        // Maps the platform constant to the name the server expects; any other id leaves the
        // string empty.
        String platform = "";
        if (platformId == PassportUILib.PLATFORM_QQ) {
            platform = "qq";
        } else if (platformId == PassportUILib.PLATFORM_WEIBO) {
            platform = "weibo";
        } else if (platformId == PassportUILib.PLATFORM_WEIXIN) {
            platform = "weixin";
        }
        // An unknown platform fails at once, without a network request.
        if (TextUtils.isEmpty(platform)) { // 未识别请求平台
            dispatchMessage(OTHER_LOGIN_FAILED, "未识别的平台", handler);
        } else {
            RequestParams param = NetParam.otherLoginParams(openId, platform, nickName);
            // Unlike the passport login, this one is a GET through customGet with the open id,
            // platform name and nickname.
            new NetManager(mContext).customGet(NetUrl.getOtherLoginUrl(), param, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                    LOG.e("onSuccess statusCode=" + statusCode);
                    try {
                        String packageName = mContext.getPackageName();
                        Token token = NetParse.parseLoginToken(response);
                        // No username is set here, so the saved token holds only the package name
                        // besides what the server returned.
                        token.setPackageName(packageName);
                        if (token.isValid()) {
                            new TokenManagerTask(mContext).saveToken(token); // 保存token
                            // The same verification as in login(), but its results are reported
                            // with the OTHER_LOGIN codes.
                            new AuthTokenTask(mContext).authToken(token, new Handler() {
                                @Override
                                public void dispatchMessage(Message msg) {
                                    switch (msg.what) {
                                        case AuthTokenTask.SUCCESS:
                                            UserInfo userInfo = (UserInfo) msg.obj;
                                            userInfo.setPpinf17173(token.getPpinf17173());
                                            userInfo.setPpmdig17173(token.getPpmdig17173());
                                            userInfo.setPprdig17173(token.getPprdig17173());
                                            LoginTask.this.dispatchMessage(OTHER_LOGIN_SUCCESS, userInfo, handler);
                                            break;
                                        case AuthTokenTask.FAIL:
                                            String error = (String) msg.obj;
                                            LoginTask.this.dispatchMessage(OTHER_LOGIN_FAILED, error, handler);
                                            break;
                                    }
                                }
                            });
                        } else {
                            LoginTask.this.dispatchMessage(OTHER_LOGIN_FAILED, token.getMsg(), handler);
                        }
                    } catch (JSONException e) {
                        LoginTask.this.dispatchMessage(OTHER_LOGIN_FAILED, "连接异常", handler);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                        JSONObject errorResponse) {
                    // The status code is appended as in login(); this failure callback does not
                    // call the superclass method.
                    LoginTask.this.dispatchMessage(OTHER_LOGIN_FAILED, "请求失败" + statusCode, handler);
                };
            });
        }
    }

}
