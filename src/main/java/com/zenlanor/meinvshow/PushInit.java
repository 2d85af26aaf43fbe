/*
 * Builds each tag as SHOW_<group>_<trimmed id> and sends one JSON bind request per change, with
 * true to set and false to delete. For the anchor group, setTag and deleteTag also update the
 * anchor ids held by SyncUserData; setTag adds an id only when its trimmed form is not kept yet.
 * The requests are asynchronous, and their outcome is only logged.
 */
package com.zenlanor.meinvshow;

import com.zenlanor.lib.net.DefaultRequest;
import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.request.RequestUrls;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push tags of this device at the push service (MainConfig.BasePushUrl): the night do-not-disturb
 * tag "SHOW_N", and one tag per subscribed anchor (group 1). Each change binds the device token
 * (the IMEI) and the logged-in user to the tag, switched on (status true) or off (false), at
 * RequestUrls.URL_XINGE_BINDUSERID. The anchors tagged are kept by SyncUserData, so that a logout
 * (SyncUserData.clearAnchorId) removes their tags again.
 */
public class PushInit {
	private static final String TAG = "PushInit";

	/** 订阅主播的标签组 */
	private static final int TYPE_ANCHOR = 1;

	/**
	 * 设置某一组的标签，例如订阅的主播 (1, masterId)
	 */
	public static void setTag(int type, String id) {
		XGSetTag(getTag(type, id));
		if (type == TYPE_ANCHOR) {
			SyncUserData syncUserData = SyncUserData.getInstance();
			List<String> ids = syncUserData.getAnchorIds(ShowMainApplication.context);
			// each anchor is kept once, though every visit of its room sets the tag again
			if (ids == null || !ids.contains(id.trim())) {
				syncUserData.setAnchorId(ShowMainApplication.context, id);
			}
		}
	}

	/**
	 * 删除某一组的标签
	 */
	public static void deleteTag(int type, String id) {
		XGDeleteTag(getTag(type, id));
		if (type == TYPE_ANCHOR) {
			SyncUserData.getInstance().deleteAnchorId(ShowMainApplication.context, id);
		}
	}

	/**
	 * 信鸽：给本设备打上标签
	 */
	public static void XGSetTag(String tag) {
		bind(tag, true);
	}

	/**
	 * 信鸽：删除本设备的标签
	 */
	public static void XGDeleteTag(String tag) {
		bind(tag, false);
	}

	/** The tag of an id in a group, e.g. "SHOW_1_10001". */
	private static String getTag(int type, String id) {
		// Trimming makes " 10001" and "10001" the same tag; id must be non-null.
		return "SHOW_" + type + "_" + id.trim();
	}

	/** 绑定userid，信鸽pushservice，状态（true打开，false关闭），标签 */
	private static void bind(final String tag, boolean status) {
		// Without a logged-in user the request still goes out, with an empty userId next to the
		// device token.
		PPUserBean user = PPUtil.getLoginedUser();
		JSONObject body = new JSONObject();
		try {
			body.put("token", ShowMainApplication.IMEI);
			body.put("userId", user == null ? "" : user.getUid());
			body.put("pushService", "xinge");
			body.put("status", status);
			body.put("tags", new JSONArray().put(tag));
		} catch (JSONException e) {
			L.e(TAG, e.getMessage());
		}
		Request request = new DefaultRequest();
		request.url = RequestUrls.URL_XINGE_BINDUSERID;
		request.reqMethod = 2;
		request.body = body.toString();
		// SyncUserData has already been updated by the caller before this answer arrives, whatever
		// the server replies.
		RequestManager.requestData(request, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				L.d(TAG, "tag " + tag + ": " + content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				L.e(TAG, "tag " + tag + " failed: " + content);
			}

			@Override
			public void onCacheLoaded(String content) {
			}
		}, 504);
	}
}
