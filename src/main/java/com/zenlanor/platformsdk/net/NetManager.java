/*
 * Sends the SDK's HTTP requests in two ways. doGet and doPost pass requests to a per-instance
 * AsyncHttpClient. customGet and customBinaryGet run a blocking request on the shared static
 * HttpClient in a new thread, then post an Object[] message to mHandler. mHandler unpacks that
 * message and calls onSuccess or onFailure on its own Looper thread. Headers set through
 * setHeaderData stay on the AsyncHttpClient for every later request from this instance.
 */
package com.zenlanor.platformsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.http.AsyncHttpClient;
import com.zenlanor.platformsdk.http.BinaryHttpResponseHandler;
import com.zenlanor.platformsdk.http.JsonHttpResponseHandler;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.http.ResponseHandlerInterface;
import com.zenlanor.platformsdk.utils.LOG;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetManager {
	private Context mContext;
	private AsyncHttpClient httpClient;
	/**
	 * Message codes for mHandler; each message's obj is {handler, payload}, where payload is the
	 * byte[] or JSONObject body on success and an Integer status code on failure.
	 */
	private static final int BINARY_SUCCESS = 1;
	private static final int BINARY_FAILED = 2;
	private static final int JSON_SUCCESS = 3;
	private static final int JSON_FAILED = 4;
	private static final int TIMEOUT = 15000;
	/**
	 * Static, so every NetManager instance uses this one client for the custom* methods.
	 */
	private static HttpClient mClient = CustomerHttpClient.getHttpClient();
	/**
	 * The no-arg Handler constructor binds to the Looper of the thread that builds this
	 * NetManager, so construction needs a Looper thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] data = (Object[]) msg.obj;
			switch (msg.what) {
			case BINARY_SUCCESS:
				((BinaryHttpResponseHandler) data[0]).onSuccess(200, null, (byte[]) data[1]);
				break;
			case JSON_SUCCESS:
				((JsonHttpResponseHandler) data[0]).onSuccess(200, null, (JSONObject) data[1]);
				break;
			case JSON_FAILED:
				((JsonHttpResponseHandler) data[0]).onFailure((Integer) data[1], (Header[]) null,
						(Throwable) null, (JSONObject) null);
				break;
			case BINARY_FAILED:
				((BinaryHttpResponseHandler) data[0]).onFailure((Integer) data[1], null, null, null);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public NetManager(Context mContext) {
		super();
		this.mContext = mContext;
		httpClient = new AsyncHttpClient();
		// Starts from the global PassportLib.timeout; setTimeout can override it later and returns
		// this for chaining.
		httpClient.setTimeout(PassportLib.timeout);
	}
	public NetManager setTimeout(int time){
		httpClient.setTimeout(time);
		return this;
	}
	
	public void setUserAgent(String userAgent) {
		httpClient.setUserAgent(userAgent);
	}

	/**
	 * Headers are added to the AsyncHttpClient itself, so they apply to all later doGet/doPost
	 * calls, not just the current one; a null map throws here, which is why the overloads check
	 * first.
	 */
	public void setHeaderData(Map<String, String> headers){
		Set<String> keys = headers.keySet();
		for(String key : keys){
			String value = headers.get(key);
			httpClient.addHeader(key, value);
		}
	}
	
	public void doPost(String url, RequestParams params, Map<String, String> headers, ResponseHandlerInterface responseHandler) {
		if(headers!=null&& headers.size() > 0)setHeaderData(headers);
		doPost(url, params, responseHandler);
	}
	public void doPost(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		LOG.e("url="+url);
		// The response handler is driven by AsyncHttpClient, not by mHandler.
		httpClient.post(mContext, url, params, responseHandler);
	}
	
	public void doGet(String url, RequestParams params, Map<String, String> headers, ResponseHandlerInterface responseHandler) {
		if(headers!=null&& headers.size() > 0)setHeaderData(headers);
		doGet(url, params, responseHandler);
	}
	
	public void doGet(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		LOG.e("url="+url);
		httpClient.get(mContext, url, params, responseHandler);
	}

	/**
	 * custom http binary get
	 * 
	 * @param url
	 * @param handler
	 *            return byte[]
	 */
	public void customBinaryGet(final String url,
			final BinaryHttpResponseHandler handler) {
		new Thread() {
			public void run() {
				HttpGet request = new HttpGet(url);
				try {
					HttpResponse httpResponse = mClient.execute(request);
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					// Only exactly 200 counts as success; any other status, such as 204, goes to
					// BINARY_FAILED with that code.
					if (statusCode == HttpStatus.SC_OK) {
						byte[] b = EntityUtils
								.toByteArray(httpResponse.getEntity());
						Message msg = mHandler.obtainMessage(BINARY_SUCCESS, new Object[] { handler, b });
						mHandler.sendMessage(msg);
					} else {
						Message msg = mHandler.obtainMessage(BINARY_FAILED,
								new Object[] { handler, statusCode });
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception is reported as status 0, so the handler still gets exactly one
					// callback.
					Message msg = mHandler.obtainMessage(BINARY_FAILED, new Object[] { handler, 0 });
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * custom http json get
	 * 
	 * @param url
	 * @param params
	 * @param handler
	 *            return JSONObject
	 */
	public void customGet(final String url, final RequestParams params,
			final JsonHttpResponseHandler handler) {
		new Thread() {
			public void run() {
				// HttpGet takes a full URL, so the params are folded into the query string here.
				String newUrl = getUrlWithQueryString(true, url, params);
				LOG.i("request url = " + newUrl);
				HttpGet request = new HttpGet(newUrl);
				try {
					HttpResponse httpResponse = mClient.execute(request);
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						// A body that is not a JSON object throws here, and the catch reports
						// JSON_FAILED with status 0 even though the server answered 200.
						JSONObject jsonObj = new JSONObject(strResult);
						Message msg = mHandler.obtainMessage(JSON_SUCCESS,
								new Object[] { handler, jsonObj });
						mHandler.sendMessage(msg);
					} else {
						Message msg = mHandler.obtainMessage(JSON_FAILED,
								new Object[] { handler, statusCode });
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage(JSON_FAILED, new Object[] { handler, 0 });
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns null for a null url. The params are joined with "&" if url already has "?", else
	 * with "?". For example, "/a b?x=1" with params "y=2" gives "/a%20b?x=1&y=2". An empty or lone
	 * "?" param string leaves url unchanged.
	 */
	public String getUrlWithQueryString(boolean shouldEncodeUrl, String url,
			RequestParams params) {
		if (url == null)
			return null;

		if (shouldEncodeUrl) {
			url = url.replace(" ", "%20");
		}

		if (params != null) {
			String paramString = params.getParamString().trim();
			if (!paramString.equals("") && !paramString.equals("?")) {
				url += url.contains("?") ? "&" : "?";
				url += paramString;
			}
		}

		return url;
	}
}
