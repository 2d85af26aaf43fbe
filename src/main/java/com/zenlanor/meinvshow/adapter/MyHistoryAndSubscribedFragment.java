/*
 * Base fragment for edit-capable pages that reload on page resume when the login state may have
 * changed. onResume re-arms needAutoLoadData. The next onPageResume consumes that flag, records in
 * mIsLoginStatusChanged whether the login state flipped, and calls loadData unless the adapter is
 * in edit mode. setAdapter must be called before onPageResume reaches that check.
 */
package com.zenlanor.meinvshow.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import com.zenlanor.meinvshow.util.PPUtil;

public abstract class MyHistoryAndSubscribedFragment extends Fragment{
	protected final String TAG = this.getClass().getName();
	protected Activity mAct;
	private BaseEditedAdapter mAdapter;
	protected boolean mIsLogin;
	protected boolean needAutoLoadData = true;

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			processHandlerMessage(msg);
		}
	};
	
	protected boolean mIsLoginStatusChanged = false;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}
	
	public void onDetach(){
		super.onDetach();
	}
	
	public void onResume(){
		super.onResume();
		needAutoLoadData = true;
	}
	
	//登录成功自动通知更新
	public void onLoginSuccess(){
		mIsLogin = true;
		//登录成功 应该刷新Fragment
		loadData();
	}
	
	public void onPageResume(){
		//判断是否退出了登录
		if(needAutoLoadData){  
			needAutoLoadData = false;
			boolean loginState = PPUtil.isLogined();
			if(mIsLogin != loginState){
				mIsLoginStatusChanged = true;
				// The two values differed, so flipping mIsLogin leaves it equal to loginState.
				mIsLogin = !mIsLogin;
			}else{
				mIsLoginStatusChanged = false;
			}
			if(!mAdapter.isEditMode()){
				loadData();
			}
		}
	}

	protected abstract int getThisPageIndex();

	protected void loadData() {
	}

	protected void setAdapter(BaseEditedAdapter adapter) {
		mAdapter = adapter;
	}

	protected void processHandlerMessage(Message msg) {
	}

	public abstract void onEnterEditMode();

	public abstract void onExitEditMode();

	// 适配器带编辑功能
	public static abstract class BaseEditedAdapter extends BaseAdapter {
		private boolean mEditStatus = false;

		public boolean isEditMode() {
			return mEditStatus;
		}

		public void enterEditMode() {
			mEditStatus = true;
			notifyDataSetChanged();
		}

		public void exitEditMode() {
			mEditStatus = false;
			notifyDataSetChanged();
		}
	}
}
