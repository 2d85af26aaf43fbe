/*
 * Hosts the passport screens as fragments in one container. onCreate shows the fragment class
 * named in the intent extras, or the login fragment if none is named. Fragments move between
 * screens by calling startNewFragment through BaseFragment.NewFragmentListener. An avatar is
 * picked from the gallery and handed back to the UserInfoFragment found by its tag. The back key
 * is routed to the current fragment's onBack.
 */
package com.zenlanor.platformsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zenlanor.platformsdk.fragment.BaseFragment;
import com.zenlanor.platformsdk.fragment.LoginFragment;
import com.zenlanor.platformsdk.fragment.UserInfoFragment;
import com.zenlanor.platformsdk.utils.LOG;

/**
 * 通行证界面的容器: 显示 Intent 指定的页面(默认登录页), 页面间的跳转, 选取头像
 */
public class PassportActivity extends FragmentActivity implements BaseFragment.NewFragmentListener {
	/**
	 * Intent extra keys: the fragment's class name, the tag to register it under, and its argument
	 * bundle.
	 */
	static final String EXTRA_FRAGMENT = "fragment";
	static final String EXTRA_TAG = "tag";
	static final String EXTRA_ARGS = "args";
	private static final int PICK_HEAD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passport_activity_main);
		// Only on a fresh start; after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			String name = intent.getStringExtra(EXTRA_FRAGMENT);
			if (name == null) {
				startNewFragment(LoginFragment.class, LoginFragment.TAG, false);
			} else {
				// Created by class name, so the named class needs a public no-argument
				// constructor.
				Fragment fragment = Fragment.instantiate(this, name, intent.getBundleExtra(EXTRA_ARGS));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.home_layout, fragment, intent.getStringExtra(EXTRA_TAG)).commit();
			}
		}
	}

	@Override
	public void startNewFragment(Class<? extends BaseFragment> fragment, String tag, boolean addToBackStack) {
		startNewFragment(fragment, tag, addToBackStack, null);
	}

	@Override
	public void startNewFragment(Class<? extends BaseFragment> fragment, String tag, boolean addToBackStack,
			Bundle args) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Only back-stacked transitions animate, and the tag names both the back-stack entry and
		// the fragment.
		if (addToBackStack) {
			transaction.setCustomAnimations(R.anim.passport_default_enter, R.anim.passport_default_exit,
					R.anim.passport_default_pop_enter, R.anim.passport_default_pop_exit);
			transaction.addToBackStack(tag);
		}
		transaction.replace(R.id.home_layout, Fragment.instantiate(this, fragment.getName(), args), tag);
		transaction.commit();
	}

	/** 从相册选取头像, 结果交给个人中心 */
	@Override
	public void startCarema() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				PICK_HEAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a URI are ignored.
		if (requestCode == PICK_HEAD && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				// The bitmap reaches the page only if a UserInfoFragment is registered under its
				// TAG; otherwise the decoded bitmap is dropped.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(UserInfoFragment.TAG);
				if (bitmap != null && fragment instanceof UserInfoFragment) {
					((UserInfoFragment) fragment).setHead(bitmap);
				}
			} catch (Exception e) {
				LOG.e("pick head failed: " + e);
			}
		}
	}

	/** 返回键与当前页面的标题返回按钮相同 */
	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_layout);
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onBack();
		} else {
			super.onBackPressed();
		}
	}

	/** 关闭通行证界面 */
	public void commonFinish() {
		finish();
		overridePendingTransition(R.anim.passport_default_pop_enter, R.anim.passport_default_pop_exit);
	}
}
