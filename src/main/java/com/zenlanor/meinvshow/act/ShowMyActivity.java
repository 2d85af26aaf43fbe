/*
 * Shows the show section's "my" page: the logged-in user's nickname, number, coin balances, level
 * icons and avatar, two settings switches, rename, login and logout, and an in-app version check
 * with APK update. onCreate looks up the views and registers this activity as the single click
 * listener. It then draws the user cached in the local database and requests fresh info from the
 * server, which replaces that user and stores it back. Both switches keep their state in shared
 * preferences and redraw from the stored value. The version check stores the download URL and
 * update type in static fields. The update dialog callback then downloads to a temp file on
 * external storage, renames it when complete, compares its signature with the running app and
 * opens the system installer.
 */
package com.zenlanor.meinvshow.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestHttpClient;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib.util.CheckNetWorkStatus;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.PushInit;
import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.SyncUserData;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.bean.VersionInfo;
import com.zenlanor.meinvshow.chat.NativeSourceUtils;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.parser.ShowGetUserInfoParser;
import com.zenlanor.meinvshow.parser.ShowRenameParser;
import com.zenlanor.meinvshow.parser.VersionInfoParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.EventReporter2;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.meinvshow.util.PhoneUtils;
import com.zenlanor.meinvshow.util.SharedPreferenceManager;
import com.zenlanor.meinvshow.util.ShowBIHelper;
import com.zenlanor.meinvshow.util.UIHelper;
import com.zenlanor.meinvshow.util.UpdateApkDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.DownloadHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the click listener for every button, including the two inside the rename popup, and as
 * the login callback given to PPUtil.passportAuth, so login results come back through
 * onLoginSuccess, onLoginFail and onCancel.
 */
public class ShowMyActivity extends Activity implements View.OnClickListener, PPUtil.LoginCallback
{
    private static final String TAG = "ShowMyActivity";
    
    private TextView tv_nickname;
    private ImageView iv_edit;
    private ImageView iv_fan_level;
    private ImageView iv_master_level;
    private SimpleDraweeView iv_my_head;
    private TextView tv_money;
    private TextView tv_ledou;
    private TextView tv_hao;
    private ImageView bt_switch;
    private ImageView bt_net_warn_switch;
    /**
     * Mirrors the night push switch as last drawn; starts false to match the preference default
     * used in readSetting, which overwrites it on each read.
     */
    private boolean isSwitchSelected = false;
    /**
     * Starts true to match the default of "config_show_net_warning" used by readNetWarnSetting.
     */
    private boolean isNetWarnSwitchSelected = true;
    private View bt_logout;
    private ImageView btn_login;
    private View btn_checkversion;
    
    private View layout_login;
    private View layout_notlogin;
    
    /**
     * Built lazily by initPopupWindow and reused for every later rename; edit_rename lives in its
     * content view and is null until the first open.
     */
    private PopupWindow popupWindow;
    private EditText edit_rename;
    
    /**
     * Null means no user is logged in; bindDataUserInfo uses that to choose between the logged-in
     * and not-logged-in layouts.
     */
    private ShowUserBean mShowUserBean = null;
    
    /**
     * Preference file and key under which both update dialog buttons store when the user answered,
     * in milliseconds since the epoch.
     */
    public static final String KEY_UPGRADE_APP_FRQ_TIME = "upgrade_app_frq_time";
    public static final String SHARED_PREFERENCES_UPGRADE_APP_TIME = "sp_upgrade_app_name";
    
    public Handler mHandler = null;
    protected Context mContext = null;
    
    /**
     * Limit checked against the HTML-encoded nickname in rename, not the raw text.
     */
    private int mNameLength = 16;
    
    /**
     * Static, so the value set by the version check stays visible to the dialog callback and its
     * download handler; "10" enables the blocking progress dialog and closing the activity after
     * download or on cancel.
     */
    private static String mUpdateType = "";
    private ProgressDialog mProgressDialog = null;
    /**
     * Set from the first version entry in checkAndUpdateVersion and read when a download starts,
     * so positiveButton depends on a check having run first.
     */
    private static String mApkUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mshow_activity_my);
        
        // mContext must be set before bindData, whose toasts and preference reads use it.
        mContext = this;
        mHandler = bindHandler();
        getExtras();
        // Views are looked up before bindEvent and bindData because both dereference them
        // directly.
        findViews();
        bindEvent();
        bindData();
        
        EventReporter2.onPageStart(mContext, "秀场我的", null);
    }
    
    void getExtras()
    {
        
    }
    
    void findViews()
    {
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_fan_level = (ImageView) findViewById(R.id.iv_fan_level);
        iv_master_level = (ImageView) findViewById(R.id.iv_master_level);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_ledou = (TextView) findViewById(R.id.tv_ledou);
        tv_hao = (TextView) findViewById(R.id.tv_hao);
        bt_switch = (ImageView) findViewById(R.id.bt_switch);
        bt_net_warn_switch = (ImageView) findViewById(R.id.bt_net_warn_switch);
        bt_logout = findViewById(R.id.bt_logout);
        layout_login = findViewById(R.id.layout_login);
        layout_notlogin = findViewById(R.id.layout_notlogin);
        iv_my_head = (SimpleDraweeView) findViewById(R.id.iv_my_head);
        btn_login = (ImageView) findViewById(R.id.btn_login);
        btn_checkversion = findViewById(R.id.btn_checkversion);
    }
    
    void bindData()
    {
        // Draws the user cached in the local database first, so the screen is filled before the
        // server reply; loadUserInfoData then replaces it on success.
        mShowUserBean = UserDBUtil.getLoginShowUser();
        bindDataUserInfo(mShowUserBean);
        loadUserInfoData();
        readSetting();
        readNetWarnSetting();
    }
    
    void bindEvent()
    {
        iv_edit.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
        bt_switch.setOnClickListener(this);
        bt_net_warn_switch.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_checkversion.setOnClickListener(this);
        tv_money.setOnClickListener(this);
        tv_ledou.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_aboutus).setOnClickListener(this);
        findViewById(R.id.btn_money).setOnClickListener(this);
        findViewById(R.id.btn_ledou).setOnClickListener(this);
    }
    
    Handler bindHandler()
    {
        return mHandler;
    }
    
    @Override
    public void onClick(View v)
    {
        // The rename popup's btn_cancel and btn_sure arrive here too, because initPopupWindow
        // registers this activity on them.
        int id = v.getId();
        if (id == R.id.iv_edit)
        {
            // The popup is built only once, so later opens keep the field text from last time
            // unless a successful rename cleared it.
            initPopupWindow();
            popupWindow.showAtLocation(tv_nickname, Gravity.CENTER, 0, 0);
            // Dims the activity window to 30% while the popup is up; the popup's dismiss listener
            // sets it back to full opacity.
            backgroundAlpha(0.3f);
        }
        
        else if (id == R.id.bt_switch)
        {
            setting();
        }
        
        else if (id == R.id.bt_net_warn_switch)
        {
            netWarnSetting();
        }
        
        else if (id == R.id.bt_logout)
        {
            // Clears the anchor id, ends the passport session, then re-reads the stored login
            // user; if none remains the bean is null and the not-logged-in layout appears.
            SyncUserData syncUserData = SyncUserData.getInstance();
            syncUserData.clearAnchorId(this);
            PPUtil.logout();
            
            mShowUserBean = UserDBUtil.getLoginShowUser();
            bindDataUserInfo(mShowUserBean);
        }
        else if (id == R.id.btn_login)
        {
            // This activity is passed as the callback, so the result returns through
            // onLoginSuccess, onLoginFail or onCancel.
            PPUtil.passportAuth(this, this);
        }
        
        else if (id == R.id.btn_cancel)
        {
            popupWindow.dismiss();
        }
        
        else if (id == R.id.btn_sure)
        {
            // Dismissing first restores the window alpha through the dismiss listener; the raw
            // field text is then validated and sent by rename.
            popupWindow.dismiss();
            rename(edit_rename.getText().toString());
        }
        else if (id == R.id.btn_checkversion)
        {
            checkAndUpdateVersion();
        }
        else if (id == R.id.iv_back)
        {
            finish();
        }
        else if (id == R.id.btn_money)
        {
            PageCtrl.startShowRechargeActivity(this);
        }
        else if (id == R.id.btn_ledou)
        {
            PageCtrl.start(this, ShowLeDouRechargeActivity.class, false, null, null);
        }
        
        else if (id == R.id.btn_aboutus)
        {
            PageCtrl.start(this, ShowAboutUsActivity.class, false, null, null);
        }
    }
    
    /**
     * Static entry point for other pages; the finish flag is handed straight to PageCtrl.start.
     */
    public static void startPage(Context from, boolean finish)
    {
        PageCtrl.start(from, ShowMyActivity.class, finish, null, null);
    }
    
    //绑定用户信息
    private void bindDataUserInfo(ShowUserBean showUserBean)
    {
        if (showUserBean == null)
        {
            // INVISIBLE, unlike GONE, keeps each hidden layout's space reserved while the other is
            // shown.
            layout_login.setVisibility(View.INVISIBLE);
            layout_notlogin.setVisibility(View.VISIBLE);
            bt_logout.setVisibility(View.GONE);
        }
        else
        {
            layout_login.setVisibility(View.VISIBLE);
            layout_notlogin.setVisibility(View.INVISIBLE);
            bt_logout.setVisibility(View.VISIBLE);
            
            // The name goes through Html.fromHtml, so an entity-encoded name such as "a&amp;b"
            // shows as "a&b".
            tv_nickname.setText(Html.fromHtml(showUserBean.getUserName()));
            tv_hao.setText("(" + showUserBean.getMasterNo() + ")");
            // An empty or null balance shows "0"; any other text is shown as received.
            if (TextUtils.isEmpty(showUserBean.getJinbi()))
            {
                tv_money.setText("0");
            }
            else
            {
                tv_money.setText(showUserBean.getJinbi());
            }
            if (TextUtils.isEmpty(showUserBean.getJindou()))
            {
                tv_ledou.setText("0");
            }
            else
            {
                tv_ledou.setText(showUserBean.getJindou());
            }
            
            String fanLevel = showUserBean.getFanLevel();
            String masterLevel = showUserBean.getMasterLevel();
            
            // Level strings must be decimal integers, since Integer.valueOf throws
            // NumberFormatException otherwise; an empty level leaves the icon the view already
            // had.
            if (!TextUtils.isEmpty(fanLevel))
            {
                iv_fan_level.setImageResource(NativeSourceUtils.getResByFanlevel(Integer.valueOf(fanLevel)));
            }
            
            if (!TextUtils.isEmpty(masterLevel))
            {
                iv_master_level.setImageResource(NativeSourceUtils.getResByMasterlevel(Integer.valueOf(masterLevel)));
            }
            
            // Fresco's SimpleDraweeView fetches and shows the avatar from the icon URL.
            iv_my_head.setImageURI(Uri.parse(showUserBean.getIcon()));
        }
    }
    
    /**
     * Replaced by a new listener on each loadUserInfoData call.
     */
    private RequestManager.DataLoadListener dataloadListner;
    
    //获取用户信息
    void loadUserInfoData()
    {
        dataloadListner = new RequestManager.DataLoadListener()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                // Only a successful parse carrying a non-null user replaces mShowUserBean; that
                // user is redrawn and saved with addShowUser, so later getLoginShowUser calls
                // return it.
                ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
                if (parser.isSucc())
                {
                    ShowUserBean showuserbean = parser.showuserbean;
                    if (showuserbean != null)
                    {
                        mShowUserBean = showuserbean;
                        bindDataUserInfo(mShowUserBean);
                        UserDBUtil.addShowUser(mShowUserBean);
                    }
                }
            }
            
            @Override
            public void onFailure(Throwable error, String errMsg)
            {
                // On failure the cached user stays on screen and only the error is toasted.
                UIHelper.toast(mContext, error);
            }
            
            @Override
            public void onCacheLoaded(String content)
            {
                
            }
        };
        Request req = RequestBuilder.getShowI_infoRequest();
        RequestManager.requestData(req, dataloadListner, 504);
    }
    
    private void rename(String mUserName)
    {
        // 判断昵称是否为空
        if (TextUtils.isEmpty(mUserName))
        {
            UIHelper.toast(mContext, "昵称不能为空");
        }
        else if (!CheckNetWorkStatus.isNetworkAvailable(mContext))
        {
            UIHelper.toast(mContext, "哎呀，手机好像是没连上网~");
        }
        
        // 判断昵称是否合理
        else if (TextUtils.htmlEncode(mUserName).length() > mNameLength)
        {
            UIHelper.toast(mContext, "昵称的名字不能超过16个字符");
        }
        else
        {
            Request request = RequestBuilder.getShowI_renameRequest(mUserName);
            RequestManager.requestData(request, new RequestManager.DataLoadListener()
            {
                @Override
                public void onSuccess(int statusCode, String content)
                {
                    ShowRenameParser showRenameParser = new ShowRenameParser(content);
                    if (showRenameParser.isSucc())
                    {
                        UIHelper.toast(mContext, "改名成功");
                        String name = showRenameParser.name;
                        // Stores the name the server returned, not the typed text, saves it with
                        // addOrReplaceShowUser and redraws; clearing the field makes the next
                        // popup open empty.
                        mShowUserBean.setUserName(name);
                        UserDBUtil.addOrReplaceShowUser(mShowUserBean);
                        bindDataUserInfo(mShowUserBean);
                        edit_rename.setText("");
                    }
                    else
                    {
                        // Code "000006" gets its own name-taken message; every other failure shows
                        // the server's message text.
                        if (showRenameParser.getCode().equals("000006"))
                        {
                            UIHelper.toast(mContext, "该昵称已被使用，请重新输入");
                        }
                        else
                            UIHelper.toast(mContext, showRenameParser.getMsg());
                    }
                }
                
                @Override
                public void onFailure(Throwable error, String errMsg)
                {
                    UIHelper.toast(mContext, error);
                }
                
                @Override
                public void onCacheLoaded(String content)
                {
                    
                }
            }, 504);
        }
    }
    
    void readSetting()
    {
        // "pref_key_push_warning_show" in file "sp_name_default", default false, drives both the
        // switch image and the push tag: true deletes tag "SHOW_N", false sets it, so each read
        // re-applies the tag.
        boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "pref_key_push_warning_show", false);
        isSwitchSelected = isOpen;
        if (isOpen)
        {
            bt_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
            PushInit.XGDeleteTag("SHOW_N");
        }
        else
        {
            bt_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
            PushInit.XGSetTag("SHOW_N");
        }
    }
    
    void setting()
    {
        // The stored value, not isSwitchSelected, decides the direction of the toggle; stored true
        // means this tap turns it off.
        boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "pref_key_push_warning_show", false);
        if (isOpen)
        {
            ShowBIHelper.addEvent("应用设置-夜间免打扰关");
        }
        else
        {
            ShowBIHelper.addEvent("应用设置-夜间免打扰开");
        }
        
        // 网络不可用
        if (!CheckNetWorkStatus.isNetworkAvailable(this))
        {
            // With no network the preference is not written; only the drawn switch and
            // isSwitchSelected flip, while the stored value stays as it was.
            if (isSwitchSelected)
                bt_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
            else
                bt_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
                
            // 开关反转
            isSwitchSelected = !isSwitchSelected;
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            // Both branches write !isOpen; readSetting then redraws from it, e.g. stored false
            // becomes true, the switch_true image is drawn and tag "SHOW_N" is deleted.
            if (isOpen)
            {
                // 关闭
                SharedPreferenceManager.write(mContext, "sp_name_default", "pref_key_push_warning_show", !isOpen);
                
                ShowBIHelper.addEvent("应用设置-夜间免打扰关");
            }
            else
            {
                // 打开
                SharedPreferenceManager.write(mContext, "sp_name_default", "pref_key_push_warning_show", !isOpen);
                
                ShowBIHelper.addEvent("应用设置-夜间免打扰开");
            }
            readSetting();
        }
    }
    
    void readNetWarnSetting()
    {
        // Defaults to true, unlike the night setting, and only the switch image depends on it
        // here.
        boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_net_warning", true);
        isNetWarnSwitchSelected = isOpen;
        if (isOpen)
        {
            bt_net_warn_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
        }
        else
        {
            bt_net_warn_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
        }
    }
    
    void netWarnSetting()
    {
        
        boolean isOpen = SharedPreferenceManager.read(mContext, "sp_name_default", "config_show_net_warning", true);
        if (isOpen)
        {
            ShowBIHelper.addEvent("应用设置-2G3G4G提醒关");
        }
        else
        {
            ShowBIHelper.addEvent("应用设置-2G3G4G提醒开");
        }
        
        // 网络不可用
        if (!CheckNetWorkStatus.isNetworkAvailable(this))
        {
            // Same offline handling as setting: the image and the flag flip while the stored value
            // is kept.
            if (isNetWarnSwitchSelected)
                bt_net_warn_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_false);
            else
                bt_net_warn_switch.setBackgroundResource(R.drawable.mshow_my_setting_switch_true);
                
            // 开关反转
            isNetWarnSwitchSelected = !isNetWarnSwitchSelected;
            Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Unlike setting, the toast names the new state and no push tag is touched;
            // readNetWarnSetting then redraws from the written value.
            if (isOpen)
            {
                // 关闭
                SharedPreferenceManager.write(mContext, "sp_name_default", "config_show_net_warning", !isOpen);
                Toast.makeText(this, "流量提醒已关闭", Toast.LENGTH_SHORT).show();
                
                ShowBIHelper.addEvent("应用设置-2G3G4G提醒关");
            }
            else
            {
                // 打开
                SharedPreferenceManager.write(mContext, "sp_name_default", "config_show_net_warning", !isOpen);
                Toast.makeText(this, "流量提醒已开启", Toast.LENGTH_SHORT).show();
                
                ShowBIHelper.addEvent("应用设置-2G3G4G提醒开");
            }
            
            readNetWarnSetting();
        }
    }
    
    private void initPopupWindow() {
        // Runs its body only the first time; the field is seeded with the nickname shown at that
        // moment and the cursor placed at its end.
        if (popupWindow == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Inflated with no parent, so the WRAP_CONTENT sizes given to the PopupWindow below
            // set its size.
            View contentView = LayoutInflater.from(this).inflate(R.layout.mshow_my_rename_dialog, null);
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
            contentView.findViewById(R.id.btn_sure).setOnClickListener(this);
            edit_rename = (EditText) contentView.findViewById(R.id.edit_rename);

            edit_rename.setText(tv_nickname.getText());
            edit_rename.setSelection(tv_nickname.getText().length());

            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(contentView);
            // Focusable so the EditText inside the popup can take keyboard input.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // The second setSoftInputMode call replaces the first value, leaving
            // SOFT_INPUT_ADJUST_RESIZE as the mode in effect.
            popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Every dismissal, from either button or any other way, restores the window alpha
            // lowered in onClick.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                }
            });
        }
    }

    /**
     * Cancelling login leaves the screen unchanged.
     */
    @Override
    public void onCancel()
    {
        
    }
    
    @Override
    public void onLoginSuccess(PPUserBean ppUserBean)
    {
        UIHelper.toast(this, "登录成功");
        // Re-reads the stored login user rather than using ppUserBean, so the screen shows what
        // the login flow saved to the database.
        mShowUserBean = UserDBUtil.getLoginShowUser();
        bindDataUserInfo(mShowUserBean);
    }
    
    @Override
    public void onLoginFail(String msg)
    {
        UIHelper.toast(this, "登录失败");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Runs after onCreate and on each return to this page; only the two balances are refreshed
        // from the stored user, while name, levels and avatar keep their last drawn values.
        mShowUserBean = UserDBUtil.getLoginShowUser();
        if (mShowUserBean != null && !TextUtils.isEmpty(mShowUserBean.getJinbi()))
        {
            tv_money.setText(mShowUserBean.getJinbi());
        }
        else
        {
            tv_money.setText("0");
        }
        if (mShowUserBean != null && !TextUtils.isEmpty(mShowUserBean.getJindou()))
        {
            tv_ledou.setText(mShowUserBean.getJindou());
        }
        else
        {
            tv_ledou.setText("0");
        }
    }
    
    /**
     * One callback shared by both dialog variants created in createUpgradeAlertDialog.
     */
    UpdateApkDialog.UpadateDialogButtonCallback mUpadateDialogButtonCallback = new UpdateApkDialog.UpadateDialogButtonCallback()
    {
        
        @SuppressLint("SdCardPath")
        @Override
        public void positiveButton()
        {
            // The download goes to a ".apk.temp" file under show/upgradeAPP on external storage;
            // it is renamed to the ".apk" path from getFile only once the reported size equals the
            // total.
            String DIR = Environment.getExternalStorageDirectory() + "/show/upgradeAPP/";
            String path = DIR + "秀场" + ".apk.temp";
            
            final File file = new File(path);
            if (!file.getParentFile().exists())
            {
                file.getParentFile().mkdirs();
            }
            
            
         // 创建一个进度对话框
            if (mProgressDialog == null && mUpdateType.equals("10"))
            {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("秀场");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMax(9999999);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
            
            
            //创建一个状态栏进度条
            UIHelper.showNotificationAppDownload(mContext, "秀场", "下载中", "",
                    R.drawable.mshow_ic_launcher,
                    3568,
                    -1L, 0L, null, true);
            
            //实现下载接口
            DownloadHttpResponseHandler responseHandler = new DownloadHttpResponseHandler(file)
            {
                // Last sizes seen, kept so onFailure can show the progress reached in its
                // notification.
                long CtotalSize = 1;
                long CcurrentSize = 0;
                @Override
                public void onSuccess(int statusCode, String content)
                {
                    super.onSuccess(statusCode, content);
                    // For type "10" a finished download also closes this activity.
                    if (mUpdateType.equals("10"))
                    {
                        stopApp();
                    }
                }
                
                @Override
                public void onFailure(Throwable error, String content)
                {
                    super.onFailure(error, content);
                    UIHelper.showNotificationAppDownload(mContext, "秀场", "下载失败 ", "",
                            R.drawable.notification_download_icon,
                            3568,
                            CtotalSize, CcurrentSize, null, true);
                }
                
                @Override
                public void onProgressUpdate(long totalSize, long currentSize)
                {
                    
                    CtotalSize = totalSize;
                    CcurrentSize = currentSize;
                    int mTempCurrentSize = 0;
                    int mTempTotalSize = 0;
                    L.d("文件总长是： " + totalSize + ",  当前返回过来的进度是： " + currentSize);
                    // Completion is detected here, when currentSize reaches totalSize, not in
                    // onSuccess: the temp file is renamed, the notification receives the final
                    // file, the dialog closes and installation starts.
                    if (totalSize == currentSize)
                    {
                        File newFile = getFile("秀场");
                        if (file.exists())
                        {
                            file.renameTo(newFile);
                            
                            UIHelper.showNotificationAppDownload(mContext, "秀场", "下载完成 ", "",
                                    R.drawable.mshow_ic_launcher,
                                    3568,
                                    CtotalSize, CcurrentSize, newFile, true);
                            if (mProgressDialog != null)
                            {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            //执行安装程序
                            installAPK(newFile);
                        }
                        else
                        {
                            Toast.makeText(mContext, "下载的文件有问题，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        
                        UIHelper.showNotificationAppDownload(mContext, "秀场", "下载中 ", "",
                                R.drawable.mshow_ic_launcher,
                                3568,
                                CtotalSize, CcurrentSize, null, false);
                        
                        // The cast applies before the division, so each size is turned into an int
                        // and then divided by 1000; both shrink alike, keeping the ratio, e.g.
                        // 2,500,000 of 10,000,000 bytes gives 2500 of 10000.
                        mTempCurrentSize = (int)currentSize / 1000;
                        mTempTotalSize = (int)totalSize / 1000;
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.setProgress(mTempCurrentSize);
                            mProgressDialog.setMax(mTempTotalSize);
                        }
                    }
                }
                
            };
            // Starts the GET on the URL from the last version check; the handler writes the body
            // into the temp file.
            RequestHttpClient.requestGet(mApkUrl, responseHandler);
            
            long currentTime = System.currentTimeMillis();
            // Both buttons record the time the user answered, under the constants declared at the
            // top.
            SharedPreferenceManager.write(mContext, SHARED_PREFERENCES_UPGRADE_APP_TIME, KEY_UPGRADE_APP_FRQ_TIME, currentTime);
            L.d("positiveButton_currentTime=" + currentTime);
            
        }
        
        @Override
        public void negativeButton()
        {
            long currentTime = System.currentTimeMillis();
            SharedPreferenceManager.write(mContext, SHARED_PREFERENCES_UPGRADE_APP_TIME, KEY_UPGRADE_APP_FRQ_TIME, currentTime);
            // For type "10", declining with the exit button closes this activity.
            if (mUpdateType.equals("10"))
            {
                stopApp();
            }
            
        }
    };
    
    
    public void backgroundAlpha(float bgAlpha)
    {
        // Alpha applies to the whole activity window, from 0 transparent to 1 opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
    
    private void checkAndUpdateVersion(){
        
        RequestManager.requestData(RequestBuilder.getVersion(getApplicationContext()), new RequestManager.DataLoadListener()
        {

            @Override
            public void onSuccess(int statusCode, String content)
            {
                try
                {
                    // The first entry supplies URL, info text and target version; the second
                    // supplies update type and frequency, and its version is only logged. A list
                    // with fewer than two entries throws into the catch below, which shows the
                    // up-to-date toast.
                    ArrayList<VersionInfo> mVersioninfo = VersionInfoParser.parseToObjectList(content);
                    if(mVersioninfo!=null){
                        //更新下载地址
                        mApkUrl = mVersioninfo.get(0).getUrl();
                        //更新信息
                        String mInfo = mVersioninfo.get(0).getInfo();
                        mUpdateType = mVersioninfo.get(1).getType();
                        String mFreq = mVersioninfo.get(1).getFreq();
                        String mTargerVer = mVersioninfo.get(0).getVer();
                        L.d("requestGetVersion get(0) mTargerVer： "+mVersioninfo.get(0).getVer());
                        L.d("requestGetVersion get(1) mruningVer： "+mVersioninfo.get(1).getVer());
                        String locVer = PhoneUtils.getCurrentAppVersionName(getApplicationContext());
                        // 判断是否是最新版本
                        if (locVer!=null && mTargerVer!=null )
                        {
                                // Versions compare as integers after removing dots: target "2.1.0"
                                // gives 210 and local "2.0.9" gives 209, so the dialog opens;
                                // equal or lower shows up-to-date. A non-numeric part makes
                                // parseInt throw into the catch.
                                int intTargerVer = Integer.parseInt(mTargerVer.replace(".", "").trim());
                                int intlocVer = Integer.parseInt(locVer.replace(".", "").trim());
                                if (intTargerVer > intlocVer)
                                {
                                    // 弹出升级信息
                                    createUpgradeAlertDialog(mApkUrl, mInfo, mUpdateType, mFreq);
                                }
                                else
                                {
                                    UIHelper.toast(mContext, getString(R.string.youHavaTheLastestVersion));
                                }
                        } else {
                            UIHelper.toast(mContext, getString(R.string.youHavaTheLastestVersion));
                        }
                    } else {
                        UIHelper.toast(mContext, getString(R.string.youHavaTheLastestVersion));
                    }
                }
                catch (Exception e)
                {
                    UIHelper.toast(mContext, getString(R.string.youHavaTheLastestVersion));
                    L.e("VersionInfoParser", e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error, String errMsg)
            {
                UIHelper.toast(mContext, "检测版本失败，请您重试");
                if (error!=null){
                    L.d("requestGetVersion 失败的状态码是： "+error.getCause() + ",  内容是： "+errMsg);
                }
            }

            @Override
            public void onCacheLoaded(String content)
            {
                L.d("requestGetVersion 缓存的状态码是：   " + "内容是： "+content);
            }
        }, 504);
        
    }
    
    private void createUpgradeAlertDialog(String mUrl, String mInfo, String mType, String mFreq)
    {
        // Types "8" and "9" get a postponable dialog, "10" one whose cancel button reads exit and
        // closes the page through negativeButton; any other type shows no dialog.
        if (mType.equals("8") || mType.equals("9"))
        {
            L.d("每次启动都提醒");
            UpdateApkDialog updateDialog = new UpdateApkDialog(this, R.style.Transparent_Dialog, mUpadateDialogButtonCallback);
            updateDialog.setShowText("\n" + mInfo);
            updateDialog.setShowCancelText("以后再说");
            updateDialog.setShowSureText("立即更新");
            updateDialog.setShowTitleText("检测到新版本");
            // Neither dialog can be closed with the back key, so only its two buttons end it.
            updateDialog.setCancelable(false);
            updateDialog.show();
        }
        else if (mType.equals("10"))
        {
            UpdateApkDialog updateDialog = new UpdateApkDialog(mContext, R.style.Transparent_Dialog, mUpadateDialogButtonCallback);
            updateDialog.setShowText("\n" + mInfo);
            updateDialog.setShowCancelText("退出");
            updateDialog.setShowSureText("立即更新");
            updateDialog.setShowTitleText("检测到新版本");
            updateDialog.setCancelable(false);
            updateDialog.show();
            
        }
    }
    
    
    private void stopApp()
    {
        // Finishes only this activity; nothing else is stopped.
        L.d("Stop the main activity!");
        finish();
    }
    
    @SuppressLint("SdCardPath")
    private File getFile(String appName)
    {
        // Same folder as the temp download; the returned file is the final ".apk" name that the
        // temp file is renamed to.
        String DIR = Environment.getExternalStorageDirectory() + "/show/upgradeAPP/";
        String path = DIR + appName + ".apk";
        
        File file = new File(path);
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        return file;
    }
    
    private boolean hasSameSignatureAsApp(File file)
    {
        // True only when the archive and the installed app both report signatures and the arrays
        // match element by element in order; missing info or an unknown package name gives false.
        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo appInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || appInfo == null || appInfo.signatures == null)
            {
                return false;
            }
            return Arrays.equals(archiveInfo.signatures, appInfo.signatures);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
    
    private void installAPK(final File file)
    {
        // A file that fails the signature comparison is deleted and never handed to the installer.
        if (!hasSameSignatureAsApp(file))
        {
            file.delete();
            Toast.makeText(mContext, "下载的文件有问题，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(UIHelper.apkUri(this, file), "application/vnd.android.package-archive");
        getApplication().startActivity(intent);
    }
}
