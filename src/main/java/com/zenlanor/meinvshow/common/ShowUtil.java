/*
 * Static helpers for the show feature: a recharge prompt, syncing gift data and the user's profile
 * from the server, and a disk cache of GIF and icon images. syncShowGifts parses the gift list,
 * then for each gift feeds its GIF URL to checkGifFile and its icon URL to loadPicUrl and
 * checkIconFile. Every check and get method reaches one lazily built BitmapUtils through
 * getBitmapUtils. Check methods download a URL that has no disk-cache file, while get methods only
 * report the cached file or null.
 */
package com.zenlanor.meinvshow.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zenlanor.lib.afinal.utils.Utils;
import com.zenlanor.lib.net.Request;
import com.zenlanor.lib.net.RequestManager;
import com.zenlanor.lib173.db.UserDBUtil;
import com.zenlanor.meinvshow.bean.ShowGiftBean;
import com.zenlanor.meinvshow.bean.ShowUserBean;
import com.zenlanor.meinvshow.logic.PageCtrl;
import com.zenlanor.meinvshow.parser.ShowGetUserInfoParser;
import com.zenlanor.meinvshow.parser.ShowGiftsParser;
import com.zenlanor.meinvshow.request.RequestBuilder;
import com.zenlanor.meinvshow.util.DialogUtil;
import com.zenlanor.meinvshow.util.L;
import com.zenlanor.meinvshow.util.PPUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.download.ShowGifDownloader;

import java.io.File;
import java.util.List;

public class ShowUtil {

	/**
	 * 弹出充值对话框
	 * 
	 * @param mContext
	 */
	public static void showRechargeDialog(final Context mContext) {
		// OK opens the recharge screen through PageCtrl and Cancel runs no code; the dialog is
		// built and shown at once.
		DialogUtil.createCommonDialog(mContext, new DialogUtil.CustomDialogCallBack() {

			@Override
			public void OkClick() {
				PageCtrl.startShowRechargeActivity(mContext);
			}

			@Override
			public void CancelClick() {

			}

		}, "提示", "您的余额不足", "去充值", "取消").show();
	}

	/**
	 * 同步服务器的礼物数据
	 * 
	 * @param context
	 */
	public static void syncShowGifts(final Context context, final SimpleDraweeView ilv) {

		Request req = RequestBuilder.getShowFg_giftDataRequest();

		// Results arrive through this listener. onCacheLoaded ignores cached content, and a
		// failure is only logged, so local GIFs and icons stay as they are.
		RequestManager.requestData(req, new RequestManager.DataLoadListener() {

			@Override
			public void onSuccess(int statusCode, String content) {

				L.i("syncShowGifts", "礼物礼包获取成功");

				ShowGiftsParser parser = new ShowGiftsParser(content);
				// Acts only when the parser reports success and returns at least one bean; any
				// other response is dropped.
				if (parser.isSucc() && parser.beans != null && parser.beans.size() > 0) {
					List<ShowGiftBean> beans = parser.beans;

					for (int i = 0; i < beans.size(); i++) {
						// 判断是否获取到礼物包的编号，并下载
						if (!beans.get(i).getGiftType().equals("0")) {
							String py_name = GifMap.GIFMAP.get(beans.get(i).getGiftId());
							if (!ShowGiftUtil.checkAssetsFileExsit(context, py_name)) {
								ShowUtil.checkGifFile(context, beans.get(i).getGifAndroid());
							}
						}
						// 下载礼物图片
						ShowUtil.loadPicUrl(beans.get(i).getGiftIcon(), ilv);
						ShowUtil.checkIconFile(context, beans.get(i).getGiftIcon());
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String errMsg) {

				L.i("syncShowGifts", "礼物礼包获取失败");
			}

			@Override
			public void onCacheLoaded(String content) {

			}
		}, 501);
	}

	/**
	 * 同步地下秀个人信息
	 * 
	 * @param context
	 */
	public static void syncShowUserInfo(final Context context) {
		// When not logged in, no request is sent. On success a non-null user bean is stored
		// through UserDBUtil; any other outcome is only logged.
		if (PPUtil.isLogined()) {
			RequestManager.DataLoadListener dataloadListner = new RequestManager.DataLoadListener() {

				@Override
				public void onSuccess(int statusCode, String content) {

					ShowGetUserInfoParser parser = new ShowGetUserInfoParser(content);
					if (parser.isSucc()) {
						ShowUserBean showuserbean = parser.showuserbean;
						if (showuserbean != null) {
							UserDBUtil.addShowUser(showuserbean);
						}
					} else {
						L.i("syncShowUserInfo", content);
					}
				}

				@Override
				public void onFailure(Throwable error, String errMsg) {
					L.i("syncShowUserInfo", errMsg);
				}

				@Override
				public void onCacheLoaded(String content) {
				}
			};
			RequestManager.requestData(RequestBuilder.getShowI_infoRequest(), dataloadListner, 504);
		}

	}

	/**
	 * Shared by all check and get methods; created on first use and kept afterwards.
	 */
	private static BitmapUtils bitmapUtils;

	/**
	 * 初始化BitmapUtils
	 */
	public static void initGifUtil(Context appContext) {
		// Only the first call builds the instance, so that call's context and cache directory stay
		// in effect; later calls return at once.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, Utils.getDiskCacheDir(appContext, "/17173/cache/xutils")
					.getAbsolutePath());
			bitmapUtils.globalConfig.getBitmapCache().initDiskCache();
			bitmapUtils.globalConfig.setDownloader(new ShowGifDownloader());

		}
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		initGifUtil(appContext);
		return bitmapUtils;
	}

	/**
	 * 地下秀列表ListView中，检查本地是否有GIF图片，没有就去下载
	 */
	public static void checkGifFile(Context appContext, String gifurl) {

		String ext = gifurl.substring(gifurl.lastIndexOf(".") + 1);
		if (ext.equals("gif")) {

			File diskCacheFile = null;
			diskCacheFile = getBitmapUtils(appContext).getBitmapFileFromDiskCache(gifurl);
			if (diskCacheFile == null) {
				L.i("checkGifFile", "download:" + gifurl);
				getBitmapUtils(appContext).downloadGif(appContext, gifurl);

			}
		}
	}

	/**
	 * Uses the same extension rule as checkGifFile but never downloads. It returns the cached
	 * file, or null when the URL is not a gif or is not cached yet.
	 */
	public static File getGifFile(Context appContext, String gifurl) {

		File diskCacheFile = null;
		String ext = gifurl.substring(gifurl.lastIndexOf(".") + 1);
		if (ext.equals("gif")) {
			diskCacheFile = getBitmapUtils(appContext).getBitmapFileFromDiskCache(gifurl);
			if (diskCacheFile != null) {
				L.i("getGifFile", "gifurl:" + gifurl);
				L.i("getGifFile", "gifurl path:" + diskCacheFile.getAbsolutePath());
			}
		}
		return diskCacheFile;
	}

	/**
	 * ListView中，检查本地是否有ICON图片，没有就去下载
	 */
	public static void checkIconFile(Context appContext, String iconurl) {

		// Any extension is accepted and null or empty URLs are skipped; an uncached icon goes
		// through the same downloadGif call used for GIFs.
		if (!TextUtils.isEmpty(iconurl)) {
			File diskCacheFile = null;
			diskCacheFile = getBitmapUtils(appContext).getBitmapFileFromDiskCache(iconurl);
			if (diskCacheFile == null) {
				L.i("checkiconurl", "download:" + iconurl);
				getBitmapUtils(appContext).downloadGif(appContext, iconurl);

			}
		}
	}

	public static File getIconFile(Context appContext, String iconurl) {

		File diskCacheFile = null;
		if (!TextUtils.isEmpty(iconurl)) {

			diskCacheFile = getBitmapUtils(appContext).getBitmapFileFromDiskCache(iconurl);
			if (diskCacheFile != null) {
				L.i("geticonFile", "iconurl:" + iconurl);
				L.i("geticonFile", "iconurl path:" + diskCacheFile.getAbsolutePath());
			}
		}
		return diskCacheFile;
	}

	/**
	 * Turns a missing icon file into an empty string, so callers never get null.
	 */
	public static String getIconFilePath(Context appContext, String iconurl) {

		File file = getIconFile(appContext, iconurl);
		if (file != null) {
			return file.getAbsolutePath();
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	public static void loadPicUrl(String iconurl, SimpleDraweeView ilv) {
		// An empty URL leaves the view's current image unchanged.
		if (!TextUtils.isEmpty(iconurl)) {
			ilv.setImageURI(Uri.parse(iconurl));
		}
	}

	public static String encodeBase64(String string) {
		// Encodes the bytes of the platform default charset, UTF-8 on Android, with no line
		// breaks: abc becomes YWJj.
		String data = Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
		return data;
	}
}
