/*
 * Opens the intent's url in an in-app WebView with JavaScript enabled, after
 * RequestBuilder.getLoginShowUserInfo has rewritten the address. The title comes from the intent.
 * The toolbar arrows and the back key walk the page history, and the back key leaves the screen
 * only from the first page.
 */
package com.zenlanor.meinvshow.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.EventReporter2;

/**
 * A web page (activities, deep links) with its title. The address gets the sign-in suffix the
 * pages expect (RequestBuilder.getLoginShowUserInfo).
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra keys under which callers pass the address, category and title.
	 */
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_TITLE = "title";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mshow_webview_layout);
		// A missing title shows an empty bar instead of the layout's default text.
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		((TextView) findViewById(R.id.global_title_textview_title)).setText(TextUtils.isEmpty(title) ? "" : title);
		findViewById(R.id.global_title_back_btn).setOnClickListener(this);
		findViewById(R.id.gobackIv).setOnClickListener(this);
		findViewById(R.id.forwardIv).setOnClickListener(this);
		findViewById(R.id.refreshIv).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.global_title_view_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without a url nothing is loaded and the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(RequestBuilder.getLoginShowUserInfo(this, url));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter2.onPageStart(this, "活动页面", null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.global_title_back_btn) {
			finish();
		} else if (id == R.id.gobackIv) {
			// The canGoBack and canGoForward checks make the arrows do nothing at either end of
			// the history.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		} else if (id == R.id.forwardIv) {
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
		} else if (id == R.id.refreshIv) {
			mWebView.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key first steps back through pages; only on the first page does it close the
		// activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
