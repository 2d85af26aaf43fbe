/*
 * Base for the passport screens. onCreateView inflates a shared frame with a title bar, clears
 * canceled, wires the back button and hides the right button. It then runs initView, initTitleView
 * and initData, so a subclass must call setCYouContentView in initView before it uses
 * contentLayout. Results that arrive later go through changeCallback and smsCallback, which do
 * nothing once onDestroyView has set canceled. The host activity has to implement
 * NewFragmentListener.
 */
package com.zenlanor.platformsdk.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.callback.MessageCallback;
import com.zenlanor.platformsdk.callback.PassportLibCallback;

/**
 * 通行证页面的基类: 标题栏(左右按钮和标题)加内容; 每次创建视图都依次调用 initView,
 * initTitleView, initData
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 页面跳转, 由 PassportActivity 实现
	 */
	public interface NewFragmentListener {
		void startNewFragment(Class<? extends BaseFragment> fragment, String tag, boolean addToBackStack);

		void startNewFragment(Class<? extends BaseFragment> fragment, String tag, boolean addToBackStack,
				Bundle args);

		void startCarema();
	}

	/**
	 * How long a top notice stays before it is dismissed, in milliseconds (2 seconds).
	 */
	private static final int NOTICE_TIME = 2000;
	protected View contentLayout;
	protected Button titleLeftButton;
	protected Button titleRightButton;
	protected TextView titleCenterText;
	/** 视图已销毁, 迟到的结果不再处理 */
	protected boolean canceled;
	protected NewFragmentListener newFragmentlistener;
	private View rootView;
	private ProgressDialog progressDialog;

	protected abstract void initView();

	protected abstract void initTitleView();

	protected abstract void initData();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host context does not implement
		// NewFragmentListener.
		newFragmentlistener = (NewFragmentListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flag is reset here because a fragment returning from the back stack gets a new view
		// after onDestroyView has set canceled to true.
		canceled = false;
		rootView = inflater.inflate(R.layout.passport_fragment_base, container, false);
		titleLeftButton = (Button) rootView.findViewById(R.id.title_left);
		titleRightButton = (Button) rootView.findViewById(R.id.title_right);
		titleCenterText = (TextView) rootView.findViewById(R.id.title_center);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBorad(v);
				// The back button pops one back stack entry when there is one. On the first screen
				// there is nothing to pop, so the whole activity is closed through commonFinish.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					((PassportActivity) getActivity()).commonFinish();
				}
			}
		});
		// INVISIBLE keeps the button's space in the title bar. It becomes visible only when a
		// subclass calls setSubmitButton.
		titleRightButton.setVisibility(View.INVISIBLE);
		// Content must exist before the title is set up and before data is loaded, so these three
		// calls stay in this order.
		initView();
		initTitleView();
		initData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// canceled is set before the dialog is closed, so any result arriving after the view is
		// gone returns early instead of touching views that no longer exist.
		canceled = true;
		closeProgressDialog();
		super.onDestroyView();
	}

	/** 返回键: 同标题栏的返回按钮 */
	public void onBack() {
		// performClick runs the same listener, so the keyboard is hidden and the same
		// pop-or-finish rule applies. This needs the view to have been created first.
		titleLeftButton.performClick();
	}

	/**
	 * The layout is inflated with its container for layout params but not attached, then added
	 * once. Calling this twice would add two content views.
	 */
	protected void setCYouContentView(int layoutId) {
		ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content_layout);
		contentLayout = LayoutInflater.from(getActivity()).inflate(layoutId, content, false);
		content.addView(contentLayout);
	}

	protected void showProgressDialog() {
		showProgressDialog(true);
	}

	/**
	 * One dialog is created lazily and reused. The cancelable setting is applied on every call,
	 * and show is skipped if the dialog is already visible.
	 */
	protected void showProgressDialog(boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.setCancelable(cancelable);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showFailedNotice(String msg) {
		showNotice(R.drawable.passport_ic_error, msg);
	}

	protected void showSuccessNotice(String msg) {
		showNotice(R.drawable.passport_ic_success, msg);
	}

	/** 在页面顶部提示片刻 */
	private void showNotice(int icon, String msg) {
		// Nothing is shown once the fragment is detached or before its view exists.
		if (getActivity() == null || rootView == null) {
			return;
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.passport_popupwindow_notice, null);
		((ImageView) view.findViewById(R.id.pop_icon)).setImageResource(icon);
		((TextView) view.findViewById(R.id.pop_message)).setText(msg);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAtLocation(rootView, Gravity.TOP, 0, 0);
		// The dismissal is posted on rootView, so the popup closes NOTICE_TIME ms after it
		// appears.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				popup.dismiss();
			}
		}, NOTICE_TIME);
	}

	/** 修改资料的结果: 成功时让个人中心重新读取并返回, 失败时提示 */
	protected PassportLibCallback changeCallback() {
		// On success, this marks UserInfoFragment.stateChanged so the user center reloads, then
		// pops this screen off the back stack.
		return new PassportLibCallback() {
			@Override
			public void onSuccess() {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				UserInfoFragment.stateChanged = true;
				getFragmentManager().popBackStack();
			}

			@Override
			public void onFail(String errorMsg) {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				showFailedNotice(errorMsg);
			}
		};
	}

	/** 发送短信验证码的结果: 成功时提示并开始倒计时 */
	protected MessageCallback smsCallback(final TimeCount timer) {
		// timer.start() runs only after a successful send. A failure leaves the timer unstarted
		// and shows the error instead.
		return new MessageCallback() {
			@Override
			public void onSuccess(String hashcode) {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				showSuccessNotice(getString(R.string.passport_verify_text));
				timer.start();
			}

			@Override
			public void onFail(String errorMsg) {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				showFailedNotice(errorMsg);
			}
		};
	}

	/** 标题栏右侧的提交按钮 */
	protected void setSubmitButton(String text, View.OnClickListener listener) {
		// This replaces any earlier listener and shows the button, which onCreateView had hidden.
		titleRightButton.setText(text);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(listener);
	}

	protected void hideKeyBorad(View view) {
		// The keyboard is closed using the given view's window token, and this needs the fragment
		// to be attached to an activity.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
