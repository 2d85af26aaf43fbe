/*
 * Downloads one image from a URL into local storage and remembers where it landed, so callers can
 * use the local copy instead of the network address. startDownload runs the whole request on the
 * calling thread and moves mState from downloading to success or error. getImageCache reads that
 * state and the cached path, and when nothing is cached it retries the download on a new thread
 * while handing back the original URL. stopDownload shuts down the client of a download still in
 * progress. The type constant picks the subfolder, first under the external storage root and
 * otherwise under the path from CYouGlobal.getFilesDir.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class CYouImageUtil {

	/**
	 * Type values passed to startDownload; each selects one of the four subfolder constants below,
	 * and any other value ends the download in the error state.
	 */
	public final static int TYPE_START_AD = 0;

	public final static int TYPE_PAUSE_AD = 1;

	public final static int TYPE_START_AD_APP_ICON = 2;

	public final static int TYPE_PAUSE_AD_APP_ICON = 3;

	/**
	 * Download states stored in mState; only startDownload writes them, and getImageCache checks
	 * STATE_DOWNLOADING so it does not start a second download.
	 */
	private final static int STATE_IDLE = 0;

	private final static int STATE_DOWNLOADING = 1;

	private final static int STATE_DOWNLOAD_SUCCESS = 2;

	private final static int STATE_DOWNLOAD_ERROR = 3;

	/**
	 * Static and overwritten by every constructor call, so all instances share the prefix from the
	 * most recent one; it is relative and always gets a storage root put in front.
	 */
	private static String PATH_PREFIX;

	private final static String PATH_START_AD = "/startAd/";

	private final static String PATH_PAUSE_AD = "/pauseAd/";

	private final static String PATH_START_AD_APP_ICON = "/startAd/icon/";

	private final static String PATH_PAUSE_AD_APP_ICON = "/pauseAd/icon/";

	private Context mContext;

	private HttpClient mHttpClient;

	/**
	 * URL from the last startDownload call; getImageCache returns it whenever no local copy exists
	 * and reuses it for retries.
	 */
	private String mOriUrl;

	/**
	 * Absolute path of the written file, set only after the whole body has been copied.
	 */
	private String mCacheUrl;

	private int mState;

	private int mType;

	private String convertUrlToFileName(String url) {
		String strs[] = url.split("/");
		return strs[strs.length - 1]; // 返回最后一段，为文件名
	}

	public CYouImageUtil(Context context) {
		mContext = context;
		String packageName = context.getPackageName();
		// A package named "a.b.c" gives "/cyouplayer/a_b_c".
		PATH_PREFIX = "/cyouplayer/" + packageName.replace(".", "_");
		mState = STATE_IDLE;
	}

	public void startDownload(final String path, final int type) {
		mOriUrl = path;
		mType = type;
		// Set before validation so a concurrent getImageCache does not start another download; the
		// empty-URL and offline checks then switch it straight to error without any request.
		mState = STATE_DOWNLOADING;
		if (TextUtils.isEmpty(mOriUrl)) {
			mState = STATE_DOWNLOAD_ERROR;
			return;
		}

		if (!CYouGlobal.isNetworkAvailable(mContext)) {
			mState = STATE_DOWNLOAD_ERROR;
			return;
		}

		// A fresh client is built for each call, and the finally block below shuts its connection
		// manager down once the request ends.
		if (mHttpClient != null) {
			mHttpClient = null;
		}
		mHttpClient = new DefaultHttpClient();
		final HttpParams httpParameters = mHttpClient.getParams();
		// Only the connect phase is limited, to 5000 ms; redirects are followed.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpClientParams.setRedirecting(httpParameters, true);

		try {
			URL urlTemp = new URL(path);
			// Rebuilding through the multi-argument URI constructor quotes characters such as
			// spaces that new URI(path) would reject; the fragment is dropped.
			URI uri = new URI(urlTemp.getProtocol(), null, urlTemp.getHost(), urlTemp.getPort(), urlTemp.getPath(), urlTemp.getQuery(), null);
			HttpGet getRequest = new HttpGet(uri);

			String userAgent = CYouGlobal.getDeviceUA(mContext);
			getRequest.setHeader("User-Agent", userAgent);

			HttpResponse response = mHttpClient.execute(getRequest);
			// Any status other than 200, including other 2xx codes, counts as failure; the finally
			// block still shuts the client down.
			final int statusCode = response.getStatusLine().getStatusCode();

			// 判断请求是否成功
			if (statusCode != HttpStatus.SC_OK) {
				mState = STATE_DOWNLOAD_ERROR;
				return;
			}

			// 得到返回的内容
			HttpEntity entity = response.getEntity();

			if (null != entity) {
				InputStream is = entity.getContent();
				FileOutputStream fos = null;

				// 保存到本地文件，文件名从url中截取
				// store to /sdcard/cyouplayer/packagename/
				String fileName = convertUrlToFileName(path);
				String outPathSdcard = null;
				// The folder is chosen only after the response has arrived, so an unknown type
				// still costs a full request before ending in error.
				switch (type) {
				case TYPE_START_AD:
					outPathSdcard = CYouGlobal.getSDPath() + PATH_PREFIX + PATH_START_AD;
					break;
				case TYPE_PAUSE_AD:
					outPathSdcard = CYouGlobal.getSDPath() + PATH_PREFIX + PATH_PAUSE_AD;
					break;
				case TYPE_START_AD_APP_ICON:
					outPathSdcard = CYouGlobal.getSDPath() + PATH_PREFIX + PATH_START_AD_APP_ICON;
					break;
				case TYPE_PAUSE_AD_APP_ICON:
					outPathSdcard = CYouGlobal.getSDPath() + PATH_PREFIX + PATH_PAUSE_AD_APP_ICON;
					break;
				default:
					mState = STATE_DOWNLOAD_ERROR;
					return;
				}
				File outFilePathSdcard = new File(outPathSdcard);
				// An existing external folder is used as is; otherwise it is created, and only
				// when mkdirs fails does the code fall back to the files directory, where failing
				// to create the folder ends in error.
				if (outFilePathSdcard.exists() == false) {
					// store to /data/data/packagename/files/cyouplayer/
					if (outFilePathSdcard.mkdirs() == false) {
						String outPathFiles = null;
						switch (type) {
						case TYPE_START_AD:
							outPathFiles = CYouGlobal.getFilesDir(mContext) + PATH_PREFIX + PATH_START_AD;
							break;
						case TYPE_PAUSE_AD:
							outPathFiles = CYouGlobal.getFilesDir(mContext) + PATH_PREFIX + PATH_PAUSE_AD;
							break;
						case TYPE_START_AD_APP_ICON:
							outPathFiles = CYouGlobal.getFilesDir(mContext) + PATH_PREFIX + PATH_START_AD_APP_ICON;
							break;
						case TYPE_PAUSE_AD_APP_ICON:
							outPathFiles = CYouGlobal.getFilesDir(mContext) + PATH_PREFIX + PATH_PAUSE_AD_APP_ICON;
							break;
						default:
							mState = STATE_DOWNLOAD_ERROR;
							return;
						}
						File outFilePathFiles = new File(outPathFiles);
						File outFile;
						if (outFilePathFiles.exists() == false) {
							if (outFilePathFiles.mkdirs() == false) {
								mState = STATE_DOWNLOAD_ERROR;
								return;
							} else {
								// The folder constants end with a slash, so appending the file
								// name yields a path inside the folder.
								outFile = new File(outPathFiles + fileName);
							}
						} else {
							outFile = new File(outPathFiles + fileName);
						}
						fos = new FileOutputStream(outFile);
						byte[] buf = new byte[1024 * 4];
						int ch = -1;
						// Copies in 4 KB chunks; read returns -1 at the end of the body.
						while ((ch = is.read(buf)) != -1) {
							fos.write(buf, 0, ch);
						}
						is.close();
						fos.close();
						// 将文件的Entity释放掉
						entity.consumeContent();
						// The cache path and success state are set only after both streams closed
						// without throwing, so a partly written file never becomes the cached
						// result.
						mCacheUrl = outFile.getAbsolutePath();
						mState = STATE_DOWNLOAD_SUCCESS;
					} else {
						File outFile = new File(outPathSdcard + fileName);
						fos = new FileOutputStream(outFile);
						byte[] buf = new byte[1024 * 4];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fos.write(buf, 0, ch);
						}
						is.close();
						fos.close();
						// 将文件的Entity释放掉
						entity.consumeContent();
						mCacheUrl = outFile.getAbsolutePath();
						mState = STATE_DOWNLOAD_SUCCESS;
					}
				} else {
					// store to /sdcard/cyouplayer/packagename/
					File outFile = new File(outPathSdcard + fileName);
					fos = new FileOutputStream(outFile);
					byte[] buf = new byte[1024 * 4];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
					}
					is.close();
					fos.close();
					// 将文件的Entity释放掉
					entity.consumeContent();
					mCacheUrl = outFile.getAbsolutePath();
					mState = STATE_DOWNLOAD_SUCCESS;
				}
			}

		} catch (Exception e) {
			// Any exception from URL parsing, the request or file writing lands here; mCacheUrl
			// keeps its previous value.
			mState = STATE_DOWNLOAD_ERROR;
			e.printStackTrace();
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	public void stopDownload() {
		// Acts only while a download is running; shutting down the connection manager closes the
		// connection that startDownload is reading from.
		if (mState == STATE_DOWNLOADING && mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	public String getImageCache() {
		// With no cached file and no download running, this starts a retry on a background thread
		// and returns the original URL at once; while a download runs it also returns the original
		// URL, and after success it returns the local path.
		if (TextUtils.isEmpty(mCacheUrl) && mState != STATE_DOWNLOADING) {
			new Thread() {
				@Override
				public void run() {
					startDownload(mOriUrl, mType);
				};
			}.start();
			return mOriUrl;
		} else {
			return TextUtils.isEmpty(mCacheUrl) ? mOriUrl : mCacheUrl;
		}
	}
}
