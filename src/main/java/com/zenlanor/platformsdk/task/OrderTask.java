/*
 * Looks up one or more orders by serial number in a single HTTPS GET and hands the caller a map
 * from serial number to OrderInfo. The request and parsing run on a new Thread started for each
 * call. Every outcome, including any exception, ends in dispatchMessage with SUCCESS or FAILED on
 * the caller's Handler.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.os.Handler;

import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.platformsdk.bean.OrderInfo;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.HttpsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTask extends BaseTask {

	public OrderTask(Context context) {
		super(context);
	}

	
	/**
	 * FAILED shares its value with SessionTask.FAIL and TokenManagerTask.FAIL, so the Handler must
	 * know which task it is serving.
	 */
	public static final int SUCCESS = 10000;
	public static final int FAILED = 10001;
	
	public void getOrder(final String[] orderIds, final Handler handler) {
		// HttpsManager.getHttps returns the body directly rather than through a callback, so the
		// whole exchange runs on this thread and results go back only through the Handler.
		new Thread(){
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				// For the ids {"A1","B2"}, the URL becomes
				// PAY_ORDER_URL?bpId=<PassportLib.mBpId>&orderSerialNOs=A1,B2. The ids are
				// appended exactly as given, and an empty array leaves the list empty.
				sb.append(NetUrl.PAY_ORDER_URL).append("?").append("bpId=").append(PassportLib.mBpId).append("&orderSerialNOs=");
				for(int i = 0;i < orderIds.length;i++){
					sb.append(orderIds[i]);
					// The comma goes only between items, never after the last one.
					if(i != orderIds.length - 1){
						sb.append(",");
					}
				}
				String url =sb.toString();
				HttpsManager httpsManager = new HttpsManager();
				try {
					String res = httpsManager.getHttps(url);
					JSONObject obj = new JSONObject(res);
					// A body without "result" is passed on raw as the FAILED payload. A result
					// other than "success" sends the "messages" array as JSON text.
					if(obj.has("result")){
						String result = obj.getString("result");
						if(result.equals("success")){
							JSONArray outData = obj.getJSONArray("data");
							
							// Entries are keyed by orderSerialNumber, so if a serial appears
							// twice, the later entry replaces the earlier one.
							Map<String, OrderInfo> retValue = new HashMap<String, OrderInfo>();
							for (int i = 0; i < outData.length(); i++) {
								JSONObject data = outData.getJSONObject(i);
								
								OrderInfo tmp = new OrderInfo();
								// Every field is read with a getter that throws when the key is
								// absent, so a single incomplete entry sends the whole call to the
								// catch below.
								String orderId = data.getString("orderSerialNumber");
								String bpOrderId = data.getString("bpOrderId");
								
								tmp.setBpOrderId(bpOrderId);
								tmp.setBpParams(data.getString("bpParams"));
								tmp.setPayBank(data.getString("payBank"));
								tmp.setPayDateFormat(data.getString("payDateFormat"));
								tmp.setPayType(data.getString("payType"));
								tmp.setPayUnid(data.getString("payUnid"));
								
								tmp.setStatus(data.getInt("status"));
								tmp.setTotalPrice(data.getDouble("totalPrice"));
								
								retValue.put(orderId, tmp);
							}
							
							dispatchMessage(SUCCESS, retValue, handler);
						}else{	
							JSONArray messages = obj.getJSONArray("messages");
							dispatchMessage(FAILED, messages.toString(), handler);
						}
					}else{
						dispatchMessage(FAILED, res, handler);
					}
				} catch (Exception e) {
					// Network errors, JSON errors and any other exception all end here with the
					// same fixed text.
					dispatchMessage(FAILED, "连接异常", handler);
					e.printStackTrace();
				}

			}
		}.start();
	}

}
