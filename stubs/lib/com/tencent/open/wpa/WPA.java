package com.tencent.open.wpa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zenlanor.meinvshow.MainConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's WPA (contacting a QQ number; the QQ SDK is served by no registry).
 * A plain stand-in: the online state of a number comes from the stand-in server's QQ state
 * (MainConfig.SERVER + "/qq/wpa/state", answering {"online":0|1}); a conversation is the
 * ACTION_VIEW intent of the QQ app's chat address, which the QQ app would take.
 */
public class WPA {
	private static final String STATE_URL = MainConfig.SERVER + "/qq/wpa/state";

	/** startWPAConversation: no app takes the chat address (QQ not installed). */
	public static final int ERROR_NO_QQ = -1;

	private final QQToken mToken;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public WPA(Context context, QQToken token) {
		mToken = token;
	}

	/** Asks for the number's online state; the listener gets {"online":0|1} on the main thread. */
	public void getWPAUserOnlineState(final String uin, final IUiListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject state = new JSONObject(get(STATE_URL + "?appid="
							+ URLEncoder.encode(mToken.getAppId(), "UTF-8") + "&uin=" + URLEncoder.encode(uin, "UTF-8")));
					mMain.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(state);
						}
					});
				} catch (final Exception e) {
					mMain.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(new UiError(ERROR_NO_QQ, "查询在线状态失败", String.valueOf(e)));
						}
					});
				}
			}
		}, "WPA-state").start();
	}

	/** Opens a conversation with the number in the QQ app: 0 when started. */
	public int startWPAConversation(Activity activity, String uin, String sigt) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&version=1&uin=" + Uri.encode(uin) + "&sigt=" + Uri.encode(sigt)));
		try {
			activity.startActivity(intent);
			return 0;
		} catch (ActivityNotFoundException e) {
			return ERROR_NO_QQ;
		}
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
