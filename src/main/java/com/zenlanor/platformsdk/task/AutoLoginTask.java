/*
 * Decides at app start whether a cached login can be reused. checkValidAccount first looks in
 * shared preferences under "passport_token" and then falls back to a token cached on the SD card.
 * A usable token is checked with AuthTokenTask; after a successful check the full user record is
 * fetched with UserInfoTask, and only then does the caller get LOGIN_SUCCESS or OTHERAPP_LOGIN.
 * Every other outcome reaches the caller as NEED_RELOGIN with a message. A token taken from
 * another app's SD cache is also stored under AUTOLOGIN_TOKEN, and autoLogin later copies it into
 * "passport_token", so autoLogin only succeeds after checkValidAccount has taken that path.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlanor.platformsdk.bean.Token;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.bean.UserInfo;
import com.zenlanor.platformsdk.utils.LOG;

/**
 * 自动登录
 */
public class AutoLoginTask extends BaseTask {

    public AutoLoginTask(Context context) {
        super(context);
    }

    /**
     * These codes overlap in value with other tasks' codes: 10000 and 10001 are also
     * AuthTokenTask's SUCCESS and FAIL. A Handler therefore has to know which task it is listening
     * to.
     */
    public static final int LOGIN_SUCCESS = 10000;
    public static final int OTHERAPP_LOGIN = 10001;
    public static final int NEED_RELOGIN = 10002;
    public static final int AUTO_LOGIN_SUCCESS = 10003;
    public static final int AUTO_LOGIN_FAIL = 10004;
    private final String AUTOLOGIN_TOKEN = "auto_login_token";
    /**
     * Set to true only when the token came from another app's SD cache. The nested user-lookup
     * callback reads it when the lookup finishes, to choose OTHERAPP_LOGIN over LOGIN_SUCCESS.
     */
    private boolean sdCardHave = false;

    /**
     * 验证后台 token
     * 
     * @param token
     * @param handler
     */
    private void authToken(Token token, final Handler handler) {
        AuthTokenTask authTokenTask = new AuthTokenTask(mContext);
        // Two asynchronous steps are chained: the token check, then a user lookup by uid. The
        // caller's handler only hears from the end of that chain.
        authTokenTask.authToken(token, new Handler() {
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case AuthTokenTask.SUCCESS:
                        LOG.e("验证TOKEN成功");
                        UserInfo userInfo = (UserInfo) msg.obj;
                        // 查询用户所有信息
                        new UserInfoTask(mContext).getUserInfo(userInfo.getUid(), new Handler(){
                            public void dispatchMessage(Message msg) {
                                switch (msg.what) {
                                    // The literals 10001 and 10002 are the codes UserInfoTask
                                    // sends here. Any other code matches no branch, and the caller
                                    // gets nothing from this lookup.
                                    case 10001: // 查询用户信息成功
                                        User user = (User) msg.obj;
                                        if (sdCardHave) { // 说明此时的用户来自其它APP
                                            AutoLoginTask.this.dispatchMessage(OTHERAPP_LOGIN, user, handler);
                                        } else {
                                            AutoLoginTask.this.dispatchMessage(LOGIN_SUCCESS, user, handler);
                                        }
                                    break;
                                    case 10002:// NEED_RELOGIN
                                        String error = (String) msg.obj;
                                        AutoLoginTask.this.dispatchMessage(NEED_RELOGIN, error, handler);
                                    break;
                                }
                                super.dispatchMessage(msg);
                            };
                        });
                        break;
                    // The failure string from AuthTokenTask is passed on unchanged as
                    // NEED_RELOGIN.
                    case AuthTokenTask.FAIL:
                        String error = (String) msg.obj;
                        LOG.e("验证TOKEN 失败" + error);
                        AutoLoginTask.this.dispatchMessage(NEED_RELOGIN, error, handler);
                        break;
                }
                super.dispatchMessage(msg);
            };
        });
    }

    /**
     * 启动APP时检测缓存: SP缓存存在则直接验证token; 否则读取SD卡缓存,
     * 缓存属于当前APP或其来源APP不可用时删除SD缓存并提示重新登录,
     * 否则验证token并写入SP缓存
     */
    public void checkValidAccount(final Handler handler) {
        try {
            Token spToken = (Token) mSp.getObject("passport_token", null); // SP缓存读取TOKEN
            // A token found in shared preferences is checked directly, with no SD card step, so
            // sdCardHave keeps its current value.
            if (spToken != null) {
                LOG.e("SP缓存存在....");
                authToken(spToken, handler);
            } else { // SP缓存不存在...
                LOG.e("SP缓存不存在....开始读取SD缓存");
                Token sdToken = new TokenManagerTask(mContext).readSDCardToken();
                if (sdToken != null) {
                    boolean isCurrApp = new TokenManagerTask(mContext).checkSDTokenPackageName(sdToken);
                    // An SD token written by this same app counts as stale, because its
                    // shared-preference copy is gone. It is deleted and the user must log in
                    // again.
                    if (isCurrApp) { // 当前APP的SD卡缓存
                        LOG.e("SD缓存读取成功..包名===当前APP包名..判断为当前APP缓存..开始删除..");
                        new TokenManagerTask(mContext).delSDCardToken();// 删除SD缓存
                        dispatchMessage(NEED_RELOGIN, "用户未登录,请重新登录", handler);

                    } else { // 包名不同
                        // A token from another package is only reused while isAvilible reports
                        // that package. Otherwise the SD cache is deleted as well.
                        boolean isAvailable = new TokenManagerTask(mContext).isAvilible(mContext,
                                sdToken.getPackageName());
                        if (!isAvailable) {
                            new TokenManagerTask(mContext).delSDCardToken();
                            dispatchMessage(NEED_RELOGIN, "用户未登录,请重新登录", handler);
                        } else {
                            LOG.e("包名不同,不是此APP的SD缓存..开始验证TOKEN 有效性");
                            sdCardHave = true;
                            authToken(sdToken, handler);
                            // The store runs right after the check is started, not when it
                            // finishes, so AUTOLOGIN_TOKEN holds the token whatever the check
                            // returns.
                            mSp.putObject(AUTOLOGIN_TOKEN, sdToken);
                        }
                    }
                } else { // SD缓存未读取到...
                    dispatchMessage(NEED_RELOGIN, "用户未登录,请重新登录", handler);
                }
            }
        } catch (Exception e) {
            // Any exception while reading or checking the caches becomes NEED_RELOGIN, so the
            // synchronous part always answers.
            dispatchMessage(NEED_RELOGIN, "读取TOKEN失败 ,请重新登录", handler);
            e.printStackTrace();
        }
    }

    public void autoLogin(Handler handler) {
        Token spToken = (Token) mSp.getObject(AUTOLOGIN_TOKEN, null); // SP缓存读取TOKEN
        if (spToken != null) {
            // Moves the other app's token into the main "passport_token" slot, so the next
            // checkValidAccount finds it in shared preferences. The success payload is an empty
            // string.
            mSp.putObject("passport_token", spToken);
            dispatchMessage(AUTO_LOGIN_SUCCESS, "", handler);
        } else {
            dispatchMessage(AUTO_LOGIN_FAIL, "token 已失效,请重新登陆", handler);
        }
    }

}
