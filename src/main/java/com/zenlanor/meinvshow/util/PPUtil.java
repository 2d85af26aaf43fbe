/*
 * Signs a user in through the passport SDK, keeps the local user database in step with the SDK,
 * and signs out. Interactive login starts from a dialog and goes through passportAuth, or through
 * otherLogin for third-party accounts. Both paths end in the same sequence: fetch this app's
 * profile with the three passport tokens, store it, and ask the application object to approve the
 * user through LoginCheckListener. On approval the PPUserBean is stored and LoginObservable and
 * the caller are notified. checkPPAccountStatus does the same token upkeep without any UI,
 * refreshing tokens or calling logout depending on what the SDK reports.
 */
package com.zenlanor.meinvshow.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.ShowMainApplication;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.parser.ShowGetUserInfoParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.platformsdk.callback.AuthCallback;
import com.zenlanor.platformsdk.callback.OtherLoginCallBack;
import com.zenlanor.platformsdk.callback.RefreshTokenCallback;
import com.zenlanor.platformsdk.callback.UserInfoCallback;

public class PPUtil {

    /**
     * Implemented by the application object, because every approval step casts
     * ShowMainApplication.context to this type, so that object must implement it or login throws.
     * The implementation decides whether the authenticated bean may log in. It must eventually
     * call one of the CheckCallback methods, since on that path only they dismiss the progress
     * dialog.
     */
    public interface LoginCheckListener {
        void doCheckCallback(CheckCallback callBack, PPUserBean loginedBean);
    }

    /**
     * Outcome of the approval step: success stores and announces the user, and failure reports
     * "showlogin:fail" to the caller and then logs out.
     */
    public interface CheckCallback {
        void onCheckSuccess();

        void onCheckFail();
    }

    /**
     * 获得登录用户
     *
     * @return PPUserBean
     */
    public static PPUserBean getLoginedUser() {
        return UserDBUtil.getLoginedUser();
    }

    /**
     * 是否已经登录
     *
     * @return boolean
     */
    public static boolean isLogined() {
        // No token is examined, so any stored user counts as logged in.
        return UserDBUtil.getLoginedUser() != null;
    }

    /**
     * 检查账号状态
     */
    public static void checkPPAccountStatus() {
        // Asks the SDK for its account state and reconciles the local record with it. Each
        // callback below handles one reported state, and none shows UI.
        PassportLib.checkAccountState(new AccountStateCallback() {
            @Override
            public void onOtherAppLogedIn(User user) {

                // Only refreshes when this uid is already stored locally; an SDK account unknown
                // to this app gets no local login.
                PPUserBean me = UserDBUtil.getLoginedUserByUid(user.getUid());
                if (me != null) {
                    // The bean carries only the uid and the refreshed tokens, not the username,
                    // and it is written with islogin "1" only when the refresh succeeds.
                    final PPUserBean ppUserBean = new PPUserBean();
                    ppUserBean.setUid(user.getUid());
                    PassportLib.refreshToken(new RefreshTokenCallback() {

                        @Override
                        public void onSuccess(String ppinf, String ppmdig, String pprdig) {
                            L.i("refreshToken:onSuccess", "ok");
                            ppUserBean.setPpinf(ppinf);
                            ppUserBean.setPpmdig(ppmdig);
                            ppUserBean.setPprdig(pprdig);
                            ppUserBean.setIslogin("1");

                            UserDBUtil.addUser(ppUserBean);
                        }

                        @Override
                        public void onFail(String error) {
                            // A failed refresh drops both the SDK session and the local user
                            // rather than keeping the old tokens.
                            logout();
                        }
                    });
                }

            }

            @Override
            public void onNeedLogin(String msg) {
                L.i("pputil", "onNeedLogin");
                // A message containing the weak-network text is treated as a passing error and the
                // stored user is kept; any other reason logs out.
                if (msg.contains("网络不给力")) {
                    L.i("pputil", "网络不给力");
                } else {
                    logout();
                }
            }

            @Override
            public void onLoggedIn(User user) {
                // Only fills the local record when none exists; if a user is already stored,
                // nothing is refreshed, and its uid is not compared with user's.
                boolean islogined = isLogined();

                if (!islogined) {
                    final PPUserBean ppUserBean = new PPUserBean();
                    ppUserBean.setUid(user.getUid());
                    PassportLib.refreshToken(new RefreshTokenCallback() {

                        @Override
                        public void onSuccess(String ppinf, String ppmdig, String pprdig) {
                            L.i("refreshToken:onSuccess", "ok");

                            ppUserBean.setPpinf(ppinf);
                            ppUserBean.setPpmdig(ppmdig);
                            ppUserBean.setPprdig(pprdig);
                            ppUserBean.setIslogin("1");

                            UserDBUtil.addUser(ppUserBean);
                        }


                        @Override
                        public void onFail(String error) {
                            logout();
                        }
                    });

                }
            }
        });

    }

    /**
     * With no callback, passportAuth substitutes a no-op, so the result of the dialog is not
     * reported anywhere.
     */
    public static void showLoginDialog(final Context context) {
        showLoginDialog(context, null);
    }

    public static void showLoginDialog(final Context context, final LoginCallback loginCallback, String title, String content, String bt1, String bt2) {
        // Each empty or null text falls back to its string resource, so the overload below that
        // passes "" shows the default dialog. For example, a custom title with content "" keeps
        // the custom title and shows the default body.
        if (TextUtils.isEmpty(title))
            title = context.getResources().getString(R.string.mshow_login_dialog_title1);
        if (TextUtils.isEmpty(content))
            content = context.getResources().getString(R.string.mshow_login_dialog_content1);
        if (TextUtils.isEmpty(bt1))
            bt1 = context.getResources().getString(R.string.mshow_login_dialog_bt1);
        if (TextUtils.isEmpty(bt2))
            bt2 = context.getResources().getString(R.string.mshow_login_dialog_bt2);
        Dialog d = DialogUtil.createCommonDialog(context, new DialogUtil.CustomDialogCallBack() {

            @Override
            public void OkClick() {
                // OK starts the passport flow with the same callback; Cancel only reports onCancel
                // and starts no login.
                passportAuth(context, loginCallback);
            }

            @Override
            public void CancelClick() {
                if (loginCallback != null)
                    loginCallback.onCancel();
            }
        }, title, content, bt1, bt2);
        d.show();
    }

    public static void showLoginDialog(final Context context, final LoginCallback loginCallback) {
        showLoginDialog(context, loginCallback, "", "", "", "");
    }

    public static void passportAuth(final Context context, final LoginCallback callback) {
        // Records the login page event before the SDK UI opens.
        EventReporter2.onPageStart(context, "登陆页面", null);
        LoginCallback loginCallback;
        // A null callback is replaced with a no-op so every branch below can call loginCallback
        // without checking for null.
        if (callback == null) {
            loginCallback = new LoginCallback() {

                @Override
                public void onLoginSuccess(PPUserBean ppUserBean) {

                }

                @Override
                public void onLoginFail(String msg) {

                }

                @Override
                public void onCancel() {

                }
            };
        } else {
            loginCallback = callback;
        }

        PassportUILib.auth(context, new AuthCallback() {

            // Registration results and plain login failure are not forwarded; the caller hears
            // only about cancel, success and the failures reported further down.
            @Override
            public void onRegisterSuccess() {

            }

            @Override
            public void onRegisterFailed(String msg) {

            }

            @Override
            public void onLoginFailed(String msg) {

            }

            @Override
            public void onCancel() {
                loginCallback.onCancel();
            }
            /**
             * 自动登录成功
             */
            @Override
            public void onAutoLoginSuccess(String username, String uid) {


                // Auto-login supplies only a username and uid, so the tokens are obtained by
                // refreshing. Unlike doLoginCheck, the bean built here has no username.
                final PPUserBean ppUserBean = new PPUserBean();
                ppUserBean.setUid(uid);
                PassportLib.refreshToken(new RefreshTokenCallback() {

                    @Override
                    public void onSuccess(final String ppinf, final String ppmdig, final String pprdig) {
                        L.i("login", "refreshToken:onSuccess");
                        // The progress dialog exists only after the refresh succeeds, so the
                        // refresh failure branch below has no dialog to dismiss.
                        final Dialog progress = DialogUtil.createProgressDialog(context);
                        progress.show();
                        // Repeats the steps of doLoginCheck: a profile request with the tokens,
                        // then approval by the application object, with the same order of effects
                        // on success and failure.
                        Request req = RequestBuilder.getShowI_infoRequest(ppinf, ppmdig, pprdig);
                        RequestManager.requestData(req, new RequestManager.DataLoadListener() {

                            @Override
                            public void onSuccess(int arg0, String content) {
                                ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
                                if (parser.showuserbean != null) {
                                    L.i("login", "showlogin:onSuccess:");
                                    UserDBUtil.addShowUser(parser.showuserbean);

                                    ppUserBean.setPpinf(ppinf);
                                    ppUserBean.setPpmdig(ppmdig);
                                    ppUserBean.setPprdig(pprdig);
                                    ppUserBean.setIslogin("1");


                                    ((LoginCheckListener) ShowMainApplication.context).doCheckCallback(new CheckCallback() {

                                        @Override
                                        public void onCheckSuccess() {
                                            L.i("login", "onCheckSuccess");
                                            UserDBUtil.addUser(ppUserBean);
                                            LoginObservable.getInstance()
                                                    .logined(ppUserBean);
                                            loginCallback.onLoginSuccess(ppUserBean);
                                            progress.dismiss();
                                        }

                                        @Override
                                        public void onCheckFail() {
                                            L.i("login", "onCheckFail");
                                            loginCallback.onLoginFail("showlogin:fail");
                                            logout();

                                            progress.dismiss();
                                        }
                                    }, ppUserBean);


                                } else {
                                    L.i("login", "showlogin:fail");
                                    progress.dismiss();
                                    loginCallback.onLoginFail("showlogin:fail");
                                    logout();
                                }
                            }

                            @Override
                            public void onFailure(Throwable arg0, String arg1) {
                                L.i("login", "showlogin:fail");
                                progress.dismiss();
                                loginCallback.onLoginFail("showlogin:fail");
                                logout();
                            }

                            @Override
                            public void onCacheLoaded(String content) {

                            }

                        }, 504);


                    }

                    @Override
                    public void onFail(String error) {
                        // Token refresh failed; the "pplogin:fail" tag tells this apart from
                        // profile or approval failures, which report "showlogin:fail".
                        L.i("login", "pplogin:fail");
                        loginCallback.onLoginFail("pplogin:fail");
                        logout();
                    }
                });


            }

            /**
             * 登录成功
             */
            @Override
            public void onLoginSuccess(String username, final String uid, final String ppinf, final String ppmdig,
                                       final String pprdig) {

                L.i("onLoginSuccess", "username" + username + ",uid" + uid);
                // The dialog is handed to doLoginCheck, which dismisses it in each of its end
                // states.
                final Dialog progress = DialogUtil.createProgressDialog(context);
                progress.show();
                PPUtil.doLoginCheck(loginCallback, username, uid, ppinf, ppmdig, pprdig, progress);

            }


            @Override
            public void onOtherLogin(int platId, PassportActivity activity) {
                // Only logged here; no callback is invoked and no local state changes.
                L.i("login", "onOtherLogin,platId" + platId);
            }


        });
    }


    /**
     * 退出登陆
     */
    public static void logout() {

        // The SDK session is ended first, then the local user is cleared. The failure paths in
        // checkPPAccountStatus, passportAuth and doLoginCheck all call this.
        PassportLib.exit();
        UserDBUtil.logoutUser();

    }


    /**
     * 第三方登陆并设置登陆状态
     */
    public static void otherLogin(final Dialog progress, final LoginCallback loginCallback,
                                  PassportActivity activity, String openId, String nickName, int platformId) {
        // progress must be non-null and already showing. It is dismissed here on failure, or by
        // doLoginCheck once the profile check has run.
        PassportLib.otherLogin(activity, openId, platformId, nickName, new OtherLoginCallBack() {
            @Override
            public void onSuccess(final String username, final String uid, final String ppinf, final String ppmdig, final String pprdig) {
                L.i("login", "onSuccess,用户名：" + username + ",UID：" + uid);
                // A successful user-info lookup goes on into doLoginCheck with the tokens returned
                // by otherLogin.
                PassportLib.getUserInfo(uid, new UserInfoCallback() {
                    @Override
                    public void onSuccess(User user) {
                        PPUtil.doLoginCheck(loginCallback, username, uid, ppinf, ppmdig, pprdig, progress);
                    }

                    @Override
                    public void onFail(String error) {
                        // This failure is shown only as a toast: loginCallback is not called and
                        // logout is not run.
                        progress.dismiss();
                        L.i("login", "getUserInfo,onFail," + error);
                        UIHelper.toast(ShowMainApplication.context, "登录失败:" + error);
                    }
                });

            }

            @Override
            public void onFailed(String msg) {
                progress.dismiss();
                L.i("login", "otherLogin,onFailed," + msg);
                UIHelper.toast(ShowMainApplication.context, "登录失败:" + msg);
            }
        });
    }


    /**
     * 是否能登陆的处理
     */
    static void doLoginCheck(final LoginCallback loginCallback, final String uname, final String uid,
                             final String ppinf, final String ppmdig, final String pprdig, final Dialog progress) {
        // Preconditions: loginCallback and progress are non-null and progress is showing.
        // passportAuth ensures the callback is non-null by substituting a no-op.
        Request req = RequestBuilder.getShowI_infoRequest(ppinf, ppmdig, pprdig);
        RequestManager.requestData(req, new RequestManager.DataLoadListener() {

            @Override
            public void onSuccess(int arg0, String content) {
                ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
                // A response that parses to no profile is handled like a network error: both
                // dismiss the dialog, report "showlogin:fail" and log out.
                if (parser.showuserbean != null) {
                    L.i("login", "showlogin:onSuccess");
                    // The profile is stored before approval is requested, whatever the approval
                    // result turns out to be.
                    UserDBUtil.addShowUser(parser.showuserbean);

                    // The bean is filled completely, with username, uid, the three tokens and
                    // islogin "1", before the approval step so that the application object sees
                    // the full user.
                    final PPUserBean ppUserBean = new PPUserBean();
                    ppUserBean.setUsername(uname);

                    ppUserBean.setUid(uid);
                    ppUserBean.setPpinf(ppinf);
                    ppUserBean.setPpmdig(ppmdig);
                    ppUserBean.setPprdig(pprdig);
                    ppUserBean.setIslogin("1");


                    ((LoginCheckListener) ShowMainApplication.context).doCheckCallback(new CheckCallback() {

                        @Override
                        public void onCheckSuccess() {
                            // On approval the user is stored first, then LoginObservable listeners
                            // are told, then the caller, and the dialog is closed last.
                            L.i("login", "onCheckSuccess");
                            //数据库中存入登入用户信息
                            UserDBUtil.addUser(ppUserBean);
                            LoginObservable.getInstance()
                                    .logined(ppUserBean);
                            loginCallback.onLoginSuccess(ppUserBean);
                            progress.dismiss();
                        }

                        @Override
                        public void onCheckFail() {
                            L.i("login", "onCheckFail");
                            // On rejection the caller is told before logout runs, so at that
                            // moment the SDK session is still active.
                            loginCallback.onLoginFail("showlogin:fail");
                            logout();

                            progress.dismiss();
                        }
                    }, ppUserBean);

                } else {
                    L.i("login", "showlogin:fail");
                    progress.dismiss();
                    loginCallback.onLoginFail("showlogin:fail");
                    logout();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                L.i("login", "showlogin:fail");
                progress.dismiss();
                loginCallback.onLoginFail("showlogin:fail");
                logout();
            }

            @Override
            public void onCacheLoaded(String content) {

            }

        }, 504);
    }

    /**
     * Receives login results from the dialog, passportAuth and doLoginCheck. Success gets the bean
     * as stored with islogin "1", and failure gets a short tag, "pplogin:fail" or
     * "showlogin:fail".
     */
    public interface LoginCallback {
        void onLoginSuccess(PPUserBean ppUserBean);

        void onLoginFail(String msg);

        void onCancel();
    }
}
