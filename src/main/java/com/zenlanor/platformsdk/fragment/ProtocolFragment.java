/*
 * Shows the user agreement. getProtocol fetches its HTML through PassportLib and renders it in a
 * WebView. On failure it shows an error view, and tapping that view reruns the same request.
 */
package com.zenlanor.platformsdk.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.callback.UserAgreementCallback;

/**
 * Displays the agreement text; it is opened from the register screen's protocol link.
 */
public class ProtocolFragment extends BaseFragment{
	/**
	 * 页面标签，用于向页面中添加Fragment
	 */
	protected static final String TAG = "protocol";
	private WebView protocolWebView;
	private LinearLayout errorView;

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_protocol);
		protocolWebView = ((WebView) contentLayout.findViewById(R.id.protocol_content));
		errorView = ((LinearLayout) contentLayout.findViewById(R.id.error_view));
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getProtocol();
			}
		});
	}
	
	private void showErrorView(boolean visiable) {
		if (visiable) {
			errorView.setVisibility(View.VISIBLE);
			protocolWebView.setVisibility(View.INVISIBLE);
		} else {
			errorView.setVisibility(View.INVISIBLE);
			protocolWebView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initData() {
		getProtocol();
	}
	
	private void getProtocol() {
		showProgressDialog();
		PassportLib.getUserAgreement(new UserAgreementCallback() {
			
			@Override
			public void onSuccess(String userAgreement) {
				if (canceled) {
					return;
				}
				// The HTML string is rendered directly with no base or history URL, so relative
				// links have nothing to resolve against.
				protocolWebView.loadDataWithBaseURL(null, userAgreement, "text/html", "utf-8", null);
				// The error view is hidden only after a successful fetch, which also clears it
				// after a retry.
				showErrorView(false);
				closeProgressDialog();
			}
			
			@Override
			public void onFail(String errorMsg) {
				if (canceled) {
					// Skipped once the fragment is canceled, so no view is touched after it
					// closes.
					return;
				}
				closeProgressDialog();
				showFailedNotice(errorMsg);
				showErrorView(true);
			}
		});
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleCenterText.setText("用户协议");
	}
	
}
