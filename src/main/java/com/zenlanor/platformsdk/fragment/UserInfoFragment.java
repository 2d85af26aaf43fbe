/*
 * Shows the signed-in user's profile in the passport UI and sends a tap on each row to the screen
 * that edits or binds that field. initData wires the row clicks, then either checks the session
 * through checkLogin or refetches when the static stateChanged flag is set; on login, checkLogin
 * stores the uid and calls getUserInfo. changeViewState copies the User's flags into fields that
 * onClick reads later, so taps do nothing until a User has arrived. Every async callback checks
 * canceled before touching views, and setHead uploads a new avatar and updates both the image and
 * the cached User.
 */
package com.zenlanor.platformsdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.platformsdk.callback.PassportLibCallback;
import com.zenlanor.platformsdk.callback.UserInfoCallback;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Starts false and is set only in onLoggedIn, so once this instance has logged in, later
     * initData calls skip the account check.
     */
    private boolean isLogin;
    private boolean accountState;
    private boolean isBindEmail;
    private boolean isBindMobile;
    private boolean isNickNameMult;

    private User userBean;
    /**
     * Filled only by onLoggedIn, and getUserInfo sends it as is, so the refetch path depends on an
     * earlier checkLogin in this same instance.
     */
    private String userID;

    private LinearLayout accountLayout;
    private LinearLayout mobileLayout;
    private LinearLayout pwdLayout;
    private LinearLayout emailLayout;
    private LinearLayout nickNameLayout;
    private LinearLayout headLayout;

    private TextView nickNameText;
    private TextView userAccountText;
    private TextView mobileText;
    private TextView emialText;
    private ImageView headImage;
    public static final String TAG = "userinfo";
    /**
     * Static, so one flag is shared by every instance; when it is true and the user is already
     * logged in, initData refetches, and only a successful fetch clears it.
     */
    protected static boolean stateChanged = false;

    @Override
    protected void initView() {
        setCYouContentView(R.layout.passport_fragment_user);
        accountLayout = (LinearLayout) contentLayout.findViewById(R.id.user_account_layout);
        mobileLayout = (LinearLayout) contentLayout.findViewById(R.id.user_mobile_layout);
        nickNameLayout = (LinearLayout) contentLayout.findViewById(R.id.user_name_layout);
        pwdLayout = (LinearLayout) contentLayout.findViewById(R.id.user_pwd_layout);
        emailLayout = (LinearLayout) contentLayout.findViewById(R.id.user_mail_layout);
        nickNameText = (TextView) contentLayout.findViewById(R.id.user_name);
        userAccountText = (TextView) contentLayout.findViewById(R.id.user_account);
        mobileText = (TextView) contentLayout.findViewById(R.id.user_mobile);
        emialText = (TextView) contentLayout.findViewById(R.id.user_mail);
        headImage = (ImageView) contentLayout.findViewById(R.id.user_head);
        headLayout = (LinearLayout) contentLayout.findViewById(R.id.user_head_layout);
    }

    @Override
    protected void initData() {
        accountLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        // Three cases: not logged in leads to the account check; logged in with stateChanged leads
        // to a fetch; otherwise there is no network call and only the cached User is redrawn.
        if (!isLogin) {
            checkLogin();
        } else if (stateChanged) {
            showProgressDialog();
            getUserInfo();
        }
        // Redraws from the cached User when one exists, so the rows are filled at once while any
        // fetch above is still running.
        if (userBean != null) {
            changeViewState(userBean);
        }
    }

    private void checkLogin() {
        // On the login path this dialog stays open through getUserInfo and is closed by its
        // callbacks; the two failure branches close it here.
        showProgressDialog();
        PassportLib.checkAccountState(new AccountStateCallback() {

            @Override
            public void onOtherAppLogedIn(User user) {
                // Callbacks may arrive after the fragment is canceled, so views, the result
                // callback and the activity are touched only when canceled is still false.
                if (!canceled) {
                    closeProgressDialog();
                    // A session owned by another app is reported to the SDK's user callback as a
                    // failure, and the passport activity is closed.
                    PassportUILib.getUserCallBack().onFailed("未登陆");
                    ((PassportActivity) getActivity()).commonFinish();
                }
            }

            @Override
            public void onNeedLogin(String msg) {
                if (!canceled) {
                    closeProgressDialog();
                    PassportUILib.getUserCallBack().onFailed(msg);
                    ((PassportActivity) getActivity()).commonFinish();
                }
            }

            @Override
            public void onLoggedIn(User user) {
                if (!canceled) {
                    userID = user.getUid();
                    isLogin = true;
                    // Chains straight into the fetch without closing the progress dialog, so one
                    // dialog covers both requests.
                    getUserInfo();
                }
            }
        });
    }

    private void getUserInfo() {
        PassportLib.getUserInfo(userID, new UserInfoCallback() {

            @Override
            public void onSuccess(User user) {
                if (!canceled) {
                    userBean = user;
                    changeViewState(user);
                    // Cleared only on success, so after a failed fetch the flag stays set and the
                    // next initData tries again.
                    stateChanged = false;
                    closeProgressDialog();
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (!canceled) {
                    closeProgressDialog();
                    // userBean is left unchanged on failure, so any earlier values stay on screen
                    // and onClick keeps using them.
                    showFailedNotice(errorMsg);
                }
            }
        });
    }

    private void changeViewState(User user) {
        if (user != null) {
            nickNameText.setText(user.getNickname());
            accountState = user.isUsernameMutable();
            isBindEmail = user.isBindEmail();
            isBindMobile = user.isBindMobile();
            isNickNameMult = user.isNicknameMutable();
            userAccountText.setText(user.getUsername());
            if (accountState) {
                accountLayout.setClickable(true);
                // The last child of a row is shown as an edit marker only when the field is
                // mutable; INVISIBLE keeps its space, so the row does not shift. Because this runs
                // after initData's setOnClickListener, setClickable(false) here disables taps on
                // fixed fields.
                accountLayout.getChildAt(accountLayout.getChildCount() - 1).setVisibility(View.VISIBLE);
            } else {
                accountLayout.setClickable(false);
                accountLayout.getChildAt(accountLayout.getChildCount() - 1).setVisibility(View.INVISIBLE);
            }
            if (isNickNameMult) {
                nickNameLayout.setClickable(true);
                nickNameLayout.getChildAt(nickNameLayout.getChildCount() - 1).setVisibility(View.VISIBLE);

            } else {
                nickNameLayout.setClickable(false);
                nickNameLayout.getChildAt(nickNameLayout.getChildCount() - 1).setVisibility(View.INVISIBLE);

            }
            // An unbound mobile or email shows the "not bound" string instead of the stored value.
            if (isBindMobile) {
                mobileText.setText(user.getMobile());
            } else {
                mobileText.setText(getString(R.string.passport_user_not_bind));
            }
            if (isBindEmail) {
                emialText.setText(user.getEmail());
            } else {
                emialText.setText(getString(R.string.passport_user_not_bind));
            }
            Bitmap bitmap = user.getIcon();
            // Without an icon, the head image falls back to the default drawable.
            if (bitmap == null) {
                headImage.setImageResource(R.drawable.passport_ic_budy);
            } else {
                headImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void initTitleView() {
        titleLeftButton.setText("返回");
        titleCenterText.setText("个人中心");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Every tap is ignored until a User has been loaded, because each branch reads userBean or
        // the flags taken from it.
        if (userBean != null) {
            if (viewId == R.id.user_mobile_layout) {
                // A bound mobile opens the modify flow and an unbound one opens the bind flow;
                // both receive the whole User serialized under "user".
                if (isBindMobile) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userBean);
                    newFragmentlistener.startNewFragment(ModifyMobileStep1.class, "modifymobile1", true, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userBean);
                    newFragmentlistener.startNewFragment(BindMobileFragment.class, "bindmobile", true, bundle);
                }
            } else if (viewId == R.id.user_name_layout) {
                // The nickname and account screens get only the uid and the current value as
                // strings, not the User object.
                if (userBean != null) {
                    String nickName = userBean.getNickname();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", userBean.getUid());
                    bundle.putString("name", nickName);
                    newFragmentlistener.startNewFragment(ModifyNickNameFragment.class, "changeNickName", true, bundle);

                }
            } else if (viewId == R.id.user_account_layout) {
                if (userBean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", userBean.getUid());
                    bundle.putString("name", userBean.getUsername());
                    newFragmentlistener.startNewFragment(ModifyAccountFragment.class, "modifyAccount", true, bundle);
                }
            } else if (viewId == R.id.user_pwd_layout) {
                // Both password targets get the same bundle, which holds the title, the User and
                // the mobile; the mobile-bound flag picks which screen opens.
                Bundle bundle = new Bundle();
                bundle.putString("title", "修改密码");
                bundle.putSerializable("user", userBean);
                bundle.putString("mobile", userBean.getMobile());
                if (isBindMobile) {
                    newFragmentlistener.startNewFragment(ForgetPwdStep2.class, "forgetpwd2", true, bundle);
                } else {
                    newFragmentlistener.startNewFragment(ForgetPwdFailed.class, "forgetPwdFailed", true, bundle);
                }
            } else if (viewId == R.id.user_mail_layout) {
                if (isBindEmail) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userBean);
                    newFragmentlistener.startNewFragment(ModifyEmailFragment.class, "modifyemail", true, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userBean);
                    newFragmentlistener.startNewFragment(BindEmailStep1.class, "bindemail1", true, bundle);
                }
            } else if (viewId == R.id.user_head_layout) {
                // Only asks the listener to start the camera; setHead is the public way to hand a
                // new bitmap back to this fragment.
                newFragmentlistener.startCarema();
            }
        }
    }

    /**
     * Needs a loaded User, since a successful upload writes the icon into userBean.
     */
    public void setHead(Bitmap bitmap) {
        uploadHead(bitmap);
    }

    private void uploadHead(final Bitmap bitmap) {
        showProgressDialog();
        PassportLib.changeUserIcon(bitmap, new PassportLibCallback() {

            @Override
            public void onSuccess() {
                if (!canceled) {
                    closeProgressDialog();
                    // The on-screen image and the cached User change only after the upload
                    // succeeds, so a later redraw from the cache also shows the new avatar.
                    headImage.setImageBitmap(bitmap);
                    userBean.setIcon(bitmap);
                }
            }

            @Override
            public void onFail(String error) {
                if (!canceled) {
                    closeProgressDialog();
                    // On failure the old head image and the cached icon are kept, and only the
                    // error notice is shown.
                    showFailedNotice(error);
                }
            }
        });
    }
}
