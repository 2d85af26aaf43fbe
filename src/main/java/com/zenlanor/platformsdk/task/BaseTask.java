/*
 * Base for passport tasks: holds the context and a SPUtil over it, hands results to a caller's
 * Handler through dispatchMessage, and downloads images through NetManager, decoding them before
 * calling back.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlanor.platformsdk.http.BinaryHttpResponseHandler;
import com.zenlanor.platformsdk.net.NetManager;
import com.zenlanor.platformsdk.utils.SPUtil;

import org.apache.http.Header;

/**
 * 所有任务的基类: 结果以 (what, obj) 交给调用者的 Handler
 */
public class BaseTask {

	/**
	 * 图片下载结果
	 */
	public interface DownLoadCallback {
		void onSuccess(Bitmap bitmap);

		void onFail(String msg);
	}

	protected Context mContext;
	protected SPUtil mSp;

	public BaseTask(Context context) {
		mContext = context;
		// Opens the SDK's passport preferences once per task, so subclasses read and write stored
		// objects through mSp.
		mSp = new SPUtil(context);
	}

	/**
	 * 在 handler 的线程上直接交付, 从其他线程则发送到 handler 的队列
	 */
	protected void dispatchMessage(int what, Object obj, Handler handler) {
		Message msg = Message.obtain(handler, what, obj);
		// On the handler's own thread the message is handled synchronously, before this method
		// returns; from any other thread it is queued.
		if (Looper.myLooper() == handler.getLooper()) {
			handler.dispatchMessage(msg);
		} else {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 下载并解码图片
	 */
	protected void getBitmapFrom(String url, final DownLoadCallback callback) {
		new NetManager(mContext).customBinaryGet(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				// decodeByteArray returns null for bytes that are not an image, so null data and
				// undecodable data both end in onFail.
				Bitmap bitmap = binaryData == null ? null
						: BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
				if (bitmap == null) {
					callback.onFail("图片解码失败");
				} else {
					callback.onSuccess(bitmap);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				// The failure text carries the HTTP status, for example "请求失败404".
				callback.onFail("请求失败" + statusCode);
			}
		});
	}
}
