/*
 * Handles an incoming deep-link intent by looking up its URI path in mSchemaMap and opening the
 * matching screen, then closing itself. Only paths registered in the static block are routed; an
 * unknown path or a missing URI makes it finish at once. The login and recharge paths may first
 * run passport authentication. While that is pending, isPPUtil keeps the activity open until the
 * login callback finishes it.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.util.PPUtil;

import java.util.HashMap;

public class SchemaHandlerActivity extends Activity {
	private String urlAddress;
	private static final String KEY_WYBB = "/wybb";
	private static final String KEY_STRATEGY = "/strategy"; //宝典详情页
	private static final String KEY_GIF_LIST = "/giftlist"; //礼物列表
	private static final String KEY_GIF_DETIAL = "/gift"; //礼物详情页
	private static final String LIVESHOW = "/liveshow"; //秀场直播
	private static final String PASSPORT = "/passport"; //登录
	private static final String PURCHASE = "/purchase"; //充值
    private static final String NEWS = "/news"; //新闻详情
    private static final String VIDEO = "/video"; //视频详情
	private static final String ACTIVITY = "/activity"; //活动
	private static final String JPIC = "/jpic"; //图册
	private static final String GAME = "/game"; //游戏
	private static final String GAMELIVE = "/gamelive"; //游戏直播
	private Uri mData;
    /**
     * Path-to-target table filled once in the static block. PPUtil.class only selects the login
     * branch and is never started as an activity.
     */
    private static HashMap<String, Class<?>> mSchemaMap = new HashMap<String, Class<?>>();
    private boolean isPPUtil = false;
    
    static {
        mSchemaMap.put(LIVESHOW, ShowRoomActivity.class);
        mSchemaMap.put(ACTIVITY, WebViewActivity.class);
        mSchemaMap.put(PASSPORT, PPUtil.class);
        mSchemaMap.put(PURCHASE, ShowRechargeActivity.class);//充值
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // getSchemaClazz also sets mData, so the null check on mData must come after this call.
        Class<?> clazz = getSchemaClazz(getIntent());
        if (clazz != null && mData != null) {
        	Intent mIntent = new Intent();
            mIntent.setClass(this, clazz);
            
            if (clazz.equals(ShowRoomActivity.class)) {
            	// getQueryParameter returns null when roomid is absent; e.g. /liveshow?roomid=123
            	// passes "123" to the room screen.
            	String roomId = mData.getQueryParameter("roomid");
                Bundle bundle = new Bundle();
				bundle.putString("roomid", roomId);
				PageCtrl.start(this, ShowRoomActivity.class, false, null, bundle);// 进入直播间
			} else if (clazz.equals(WebViewActivity.class))
			{
				String url = mData.getQueryParameter("url");
				PageCtrl.start2WebViewActivity(this, url,"CATE_APPOINT_ACTIVITY","活动");
			} else if (clazz.equals(PPUtil.class))
			{	
				// When a user is already logged in, nothing is opened and the activity simply
				// finishes below.
				if (!PPUtil.isLogined())
				{
					isPPUtil = true;
					PPUtil.passportAuth(this, new PPUtil.LoginCallback()
					{
						
						public void onLoginSuccess(PPUserBean ppUserBean)
						{	
							finish();
						}
						
						public void onLoginFail(String msg)
						{
							finish();
						}
						
						public void onCancel()
						{
							finish();
						}
					});	
				}
				
			}else if (clazz.equals(ShowRechargeActivity.class))
			{
				if (!PPUtil.isLogined())
				{
					isPPUtil = true;
					PPUtil.passportAuth(this, new PPUtil.LoginCallback()
					{
						
						public void onLoginSuccess(PPUserBean ppUserBean)
						{
							PageCtrl.startShowRechargeActivity(SchemaHandlerActivity.this);
							finish();
						}
						
						public void onLoginFail(String msg)
						{
							finish();
						}
						
						public void onCancel()
						{
							finish();
						}
					});						
				}else {
					// Already logged in: open recharge directly and let the finish below close
					// this screen.
					PageCtrl.startShowRechargeActivity(this);
				}
			}
			else {
                // Any other mapped class is started with the original URI as its data.
                mIntent.setData(mData);
                startActivity(mIntent);
			}
            
            // Skipped while a login is pending, so the callback's finish closes the screen once
            // authentication ends.
            if (!isPPUtil)
            {
            	finish();
			}
        } else {
        	finish();
        }
	}
	
	private Class<?> getSchemaClazz(Intent intent) {
        if (intent != null) {
        	mData = getIntent().getData();
        	urlAddress = getIntent().getStringExtra("url");
        }
        if (mData == null) {
            return null;
        }
        
        // Matches the exact path only; scheme, host and query are ignored, and /liveshow/ with a
        // trailing slash would not match.
        return mSchemaMap.get(mData.getPath());
    }
}
