/*
 * Runs a WebView payment flow. It first checks the account state, then fetches an anti-hijack key
 * on a worker thread, builds a signed query string from the order parameters and loads the
 * order-creation page. The WebViewClient watches every URL, and a URL carrying tradeStatus ends
 * the flow by reporting to the order callback and finishing the activity. The right title button's
 * text also serves as state: it decides whether a tap reloads or finishes, and whether goBack may
 * move back in the WebView. Asynchronous results check canceled first, so late replies do not
 * touch a closed fragment.
 */
package com.zenlanor.platformsdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenlanor.platformsdk.PassportActivity;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.PassportUILib;
import com.zenlanor.platformsdk.R;
import com.zenlanor.platformsdk.bean.OrderParams;
import com.zenlanor.platformsdk.bean.User;
import com.zenlanor.platformsdk.callback.AccountStateCallback;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.EncryptUtil;
import com.zenlanor.platformsdk.utils.HttpsManager;
import com.zenlanor.platformsdk.utils.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 支付页面
 *
 */
@SuppressLint("JavascriptInterface")
public class PayFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 页面标签，用于向页面中添加Fragment
	 */
	public static final String TAG = "pay";
	/**
	 * 支付成功
	 */
	private final String PAY_SUCCESS = "success";
	/**
	 * 支付失败
	 */
	private final String PAY_FAILED = "failure";
	/**
	 * 超时
	 */
	private final String PAY_TIMEOUT = "timeout";

	/**
	 * The payment page; showErrorView swaps it with errorView.
	 */
	private WebView webView;

	/**
	 * Set in onLoggedIn just before load(), and read by loadingUrl, so loadingUrl must only run
	 * after login is confirmed.
	 */
	private User userBean;
	private OrderParams orderParams;
	/**
	 * 防网头劫持key
	 */
	private String antiPhishingKey;
	/**
	 * 获取防网头劫持key成功.
	 */
	private static final int SUCCESS = 1;
	/**
	 * 获取防网头劫持key失败.
	 */
	private static final int FAILED = 2;
	/**
	 * 错误页面.
	 */
	private LinearLayout errorView;

	/**
	 * The no-argument Handler delivers on the thread that built the fragment, so the worker thread
	 * in load() can hand its result to code that updates views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Only the success branch checks canceled; a late FAILED message still closes the
				// dialog and shows the error view.
				if (canceled) {
					return;
				}
				antiPhishingKey = (String) msg.obj;
				// An empty response counts as a server error, so the order page is never loaded
				// without a key.
				if (TextUtils.isEmpty(antiPhishingKey)) {
					closeProgressDialog();
					showFailedNotice("服务器异常，请稍后重试");
				} else {
					loadingUrl();
				}
				break;
			case FAILED:
				// obj is the exception message from load(), which may be null.
				String message = (String) msg.obj;
				closeProgressDialog();
				showFailedNotice(message);
				showErrorView(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void initView() {
		setCYouContentView(R.layout.passport_fragment_pay);
		webView = ((WebView) contentLayout
				.findViewById(R.id.passport_pay_webview));
		errorView = ((LinearLayout) contentLayout.findViewById(R.id.error_view));
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	/**
	 * Keeps the two views mutually exclusive; INVISIBLE keeps each one's layout space.
	 */
	private void showErrorView(boolean visiable) {
		if (visiable) {
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
		} else {
			errorView.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		showProgressDialog();
		// Only onLoggedIn goes on to load(); another app's login and a missing login both report
		// unautherized to the order callback and close the activity.
		PassportLib.checkAccountState(new AccountStateCallback() {

			@Override
			public void onOtherAppLogedIn(User user) {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				PassportUILib.getOrderCallBack().unautherized();
				((PassportActivity) getActivity()).commonFinish();
			}

			@Override
			public void onNeedLogin(String message) {
				if (canceled) {
					return;
				}
				closeProgressDialog();
				PassportUILib.getOrderCallBack().unautherized();
				((PassportActivity) getActivity()).commonFinish();
			}

			@Override
			public void onLoggedIn(User user) {
				if (canceled) {
					return;
				}
				Bundle bundle = getArguments();
				// The arguments must carry an OrderParams under "params"; loadingUrl reads its
				// fields without a null check.
				orderParams = (OrderParams) bundle.getSerializable("params");
				userBean = user;
				load();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LOG.e("shouldOverrideUrlLoading pay url==" + url);
				// Sets the title buttons from the URL about to load. The result page and the
				// provider page hide back and turn the right button into a finish action; every
				// other page shows back with the refresh label.
				if (url.contains("asyn_payment_result")) {
					titleLeftButton.setVisibility(View.INVISIBLE);
					titleRightButton.setText("完成");
				} else if (url.contains("alipay.com")) {
					titleLeftButton.setVisibility(View.INVISIBLE);
					titleRightButton.setText("关闭");
				} else {
					titleLeftButton.setVisibility(View.VISIBLE);
					titleRightButton.setText("刷新");
				}
				boolean requestOverrided = true;
				// A tradeStatus URL is never loaded: requestOverrided stays true and the activity
				// finishes. For "...&tradeStatus=success", catchStatus returns "success" and
				// onSuccess fires. An unknown value finishes with no callback, and a parse error
				// is caught and finishes the same way.
				if (url.contains("tradeStatus")) {
					try {
						String payStatus = catchStatus(url);
						if (payStatus.equals(PAY_SUCCESS)) {
							PassportUILib.getOrderCallBack().onSuccess();
						} else if (payStatus.equals(PAY_FAILED)) {
							PassportUILib.getOrderCallBack().onFailed();
						} else if (payStatus.equals(PAY_TIMEOUT)) {
							PassportUILib.getOrderCallBack().onTimeOut();
						}
						closeProgressDialog();
						((PassportActivity) getActivity()).commonFinish();
					} catch (Exception e) {
						e.printStackTrace();
						closeProgressDialog();
						((PassportActivity) getActivity()).commonFinish();
					}
				} else {
					requestOverrided = super.shouldOverrideUrlLoading(view, url);
				}
				return requestOverrided;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LOG.e("onPageFinished pay url==" + url);
				// The result page keeps the dialog that onPageStarted opened for it with
				// showProgressDialog(false).
				if (!url.contains("asyn_payment_result")) {
					closeProgressDialog();
				}
				if (url.contains("alipay")) {
					// On pages matching the provider host, the page's own loading element is
					// removed once loading ends.
					view.loadUrl("javascript:document.getElementById('loading').remove();");
				}
				// Hidden on the order-creation page, as initTitleView first sets it; every later
				// page shows it.
				if (url.contains(NetUrl.PAY_CREATE_URL)) {
					titleRightButton.setVisibility(View.INVISIBLE);
				} else {
					titleRightButton.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LOG.e("onPageStarted pay url==" + url);
				if (url.contains("asyn_payment_result")) {
					showProgressDialog(false);
				} else {
					showProgressDialog();
				}
				LOG.i("start url = " + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				closeProgressDialog();
				LOG.e("errorCode = " + errorCode + ",Des = " + description
						+ ",failingUrl = " + failingUrl);
				// Blanks the page so the WebView's built-in error text does not show when the
				// error view is dismissed.
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
				showErrorView(true);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);

		// Consuming every long press keeps the WebView's own long-press handling from running.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.requestFocus();
	}

	/**
	 * 请求接口获取参数
	 */
	private void load() {
		showProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpsManager https = new HttpsManager();
					// The response body itself becomes antiPhishingKey in handleMessage.
					String code = https.getHttps(NetUrl.PAY_TIME_URL);
					LOG.i("code = " + code);
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = code;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = FAILED;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// With nothing loaded, or still on the order-creation page, the flow restarts from the
		// account check to get a fresh key and a freshly signed URL; later pages just reload.
		if (webView.getUrl() == null || webView.getUrl().contains(NetUrl.PAY_CREATE_URL)) {
			initData();
		} else {
			webView.reload();
		}
		showErrorView(false);
	}

	@Override
	protected void initTitleView() {
		titleLeftButton.setText("返回");
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back inside the WebView when goBack allows it; otherwise it ends the
				// activity with plain finish, not commonFinish.
				if (!goBack()) {
					getActivity().finish();
				}
			}
		});
		titleCenterText.setText("17173支付平台");
		titleRightButton.setText("刷新");
		titleRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the label set in shouldOverrideUrlLoading: refresh reloads, and the two
				// finish labels close the activity.
				String title = titleRightButton.getText().toString();
				if (title.equals("刷新")) {
					webView.reload();
				} else if (title.equals("完成") || title.equals("关闭")) {
					((PassportActivity) getActivity()).commonFinish();
				}

			}
		});
		titleRightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 根据防网头劫持key,向页面传递参数URL
	 */
	private void loadingUrl() {
		// HashMap order is unspecified, so the parameter order in the URL may vary; buildMysign
		// receives the map itself.
		Map<String, String> map = new HashMap<String, String>();
		map.put("bpId", PassportLib.mBpId);
		map.put("bpOrderId", orderParams.getBpOrderId());
		map.put("goodsName", orderParams.getGoodsName());
		map.put("totalPriceStr", orderParams.getTotalPriceStr());
		map.put("content", orderParams.getContent());
		map.put("unid", userBean.getUid());
		map.put("antiPhishingKey", antiPhishingKey);

		String remark = orderParams.getRemark();
		// Empty optional fields are left out of both the URL and the signed map.
		if (!TextUtils.isEmpty(remark)) {
			map.put("remark", remark);
		}
		String bpParams = orderParams.getBpParams();
		if (!TextUtils.isEmpty(bpParams)) {
			map.put("bpParams", bpParams);
		}
		String notifyUrl = orderParams.getNotifyUrl();
		if (!TextUtils.isEmpty(notifyUrl)) {
			map.put("notifyUrl", notifyUrl);
		}
		String returnUrl = orderParams.getReturnUrl();
		if (!TextUtils.isEmpty(returnUrl)) {
			map.put("returnUrl", returnUrl);
		}
		String showUrl = orderParams.getShowUrl();
		if (!TextUtils.isEmpty(showUrl)) {
			map.put("showUrl", showUrl);
		}
		String orderUrl = orderParams.getOrderUrl();
		if (!TextUtils.isEmpty(orderUrl)) {
			map.put("orderUrl", orderUrl);
		}
		String payLimit = orderParams.getPayLimit();
		if (!TextUtils.isEmpty(payLimit)) {
			map.put("payLimit", payLimit);
		}
		int dicId = orderParams.getDicId();
		// A dicId of 0 is treated as unset.
		if (dicId != 0) {
			map.put("dicId", String.valueOf(dicId));
		}
		String payUnid = orderParams.getPayUnid();
		if (!TextUtils.isEmpty(payUnid)) {
			map.put("payUnid", payUnid);
		}
		// The signature is computed before sign, pprdig and ppinf are added, so those three are
		// not part of what buildMysign signs.
		String sign = EncryptUtil.buildMysign(map, PassportLib.mBpKey);
		map.put("sign", sign);
		map.put("pprdig", orderParams.getPprdig());
		map.put("ppinf", orderParams.getPpinf());
		Set<String> key = map.keySet();
		StringBuilder sb = new StringBuilder();
		for (String string : key) {
			String value = map.get(string);
			try {
				// Values are URL-encoded as UTF-8 so characters such as & or = in a goods name
				// cannot split the query.
				value = URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append(string).append("=").append(value).append("&");
		}
		String url = sb.toString();
		// Drops the trailing separator; "a=1&b=2&" becomes "a=1&b=2". The map always holds
		// entries, so an "&" is present.
		url = url.substring(0, url.lastIndexOf("&"));
		// The query string is joined to the order-creation page URL.
		url = NetUrl.PAY_CREATE_URL + "?" + url;
		webView.loadUrl(url);
		LOG.i(url);
	}

	/**
	 * 返回
	 * 
	 * @return
	 */
	public boolean goBack() {
		boolean goneBack = false;
		// While a finish label is showing, the method never navigates and returns false, so the
		// caller finishes the activity.
		if (!titleRightButton.getText().toString().equals("完成")
				&& !titleRightButton.getText().toString().equals("关闭")) {
			if (webView.canGoBack()) {
				WebBackForwardList webBackForwardList = webView
						.copyBackForwardList();
				// Looks at the previous history entry. If it is the order-creation page, going
				// back would return to the form, so the method returns false and the caller closes
				// the screen.
				WebHistoryItem webHistoryItem = webBackForwardList
						.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
				String urlString = webHistoryItem.getUrl();
				// An empty history URL also leaves goneBack false.
				if (!TextUtils.isEmpty(urlString)) {
					if (urlString.contains(NetUrl.PAY_CREATE_URL)) {
						goneBack = false;
					} else {
						webView.goBack();
						goneBack = true;
					}
				}
			}
		}
		return goneBack;
	}

	/**
	 * 解析并返回 tradeStatus 的值
	 * 
	 * @param Url
	 * @return
	 */
	private String catchStatus(String Url) {
		String statusParam = "";
		String StatusRR = "";
		// For "r?a=1&tradeStatus=success&b=2", splitting on & yields "tradeStatus=success", and
		// splitting that on = gives "success". With no match, statusParam stays "" and keyValue[1]
		// throws, which the caller catches.
		String[] url = Url.split("&");
		for (int i = 0; i < url.length; i++) {
			if (url[i].contains("tradeStatus")) {
				statusParam = url[i];
				break;
			}
		}
		String[] keyValue = statusParam.split("=");
		StatusRR = keyValue[1];
		return StatusRR;
	}

}
