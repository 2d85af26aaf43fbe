/*
 * Keeps the login Token in two places: the preferences store mSp under TOKEN_KEY, and a serialized
 * file in a folder under the public Downloads directory. Before it writes or deletes that file, it
 * reads the token already there and compares that token's package name with this app. The file is
 * written only when it is missing or belongs to this app, and it is deleted only when it belongs
 * to this app. refreshToken reads the preferences copy, sends its client key to the server, stamps
 * a valid reply with this package name, saves it through saveToken and then dispatches SUCCESS.
 */
package com.zenlanor.platformsdk.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.zenlanor.platformsdk.bean.Token;
import com.zenlanor.platformsdk.http.JsonHttpResponseHandler;
import com.zenlanor.platformsdk.http.RequestParams;
import com.zenlanor.platformsdk.net.NetManager;
import com.zenlanor.platformsdk.net.NetParam;
import com.zenlanor.platformsdk.net.NetParse;
import com.zenlanor.platformsdk.net.NetUrl;
import com.zenlanor.platformsdk.utils.LOG;
import com.zenlanor.platformsdk.utils.SPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenManagerTask extends BaseTask {

	/**
	 * This is the preferences key for the current token; clear() sets it to null.
	 */
	public static final String TOKEN_KEY = "passport_token";

	/**
	 * This path is appended to the public Downloads directory to form the folder that holds the
	 * token file.
	 */
	private static final String LOCAL_PATH = "/cyou/platformsdk";

	private static String fileName = ".localToken.token";

	public static final int SUCCESS = 10000;
	public static final int FAIL = 10001;

	public TokenManagerTask(Context context) {
		super(context);
	}

	/**
	 * 清理SP 和 SD 缓存
	 * 
	 */
	public void clear() {
		LOG.e("清理SP或SD缓存..");
		try {

			Token tokenSD = readSDCardToken();
			if (tokenSD == null) {

				LOG.e("SD缓存为空..无其他APP登陆过.");

			} else {

				LOG.e("SD缓存不为空..");

				// A file whose token carries another app's package name is left in place.
				if (checkSDTokenPackageName(tokenSD)) {
					// 是这个APP存的缓存
					LOG.e("SD卡存的是当前APP的缓存.清理SD缓存..");
					delSDCardToken();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// The preferences entry is cleared whatever happened with the file above, because every
		// exception there is caught first.
		mSp.putObject(TOKEN_KEY, null);
	}

	/**
	 * 检查SD卡内的Token缓存的PackageName是否与当前的APP的PackageName一致
	 * 
	 */
	public boolean checkSDTokenPackageName(Token token) {

		boolean rlt = false;

		// The comparison is exact. A token whose package name is null gives false, because
		// equals(null) is false.
		String packageName = mContext.getPackageName();
		LOG.e("当前APP包名:" + packageName);
		LOG.e("TOKEN的包名:" + token.getPackageName());
		if (packageName.equals(token.getPackageName())) {

			LOG.e("包名一致....");
			rlt = true;

		} else {

			rlt = false;

		}

		return rlt;

	}

	/**
	 * 检测设备是否安装了指定APP
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public boolean isAvilible(Context context, String packageName) {
		// Flag 0 asks for no extra package details. The method collects every installed package
		// name and checks whether the target is among them.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		final List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从packageInfos中将包名逐一取出，放入packageNames中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/**
	 * 检查SD卡内的缓存是否为空或来自当前APP.
	 * 
	 * @param token
	 * @return
	 */
	private boolean checkSPSDToken(Token token) {
		// This returns true when there is no file or the file belongs to this app. It returns
		// false when the file is another app's or cannot be read.
		try {
			Token localToken = readSDCardToken();
			if (localToken == null) {
				return true;
			}

			if (checkSDTokenPackageName(localToken)) {
				LOG.e("SP与SD 一致 是这个APP存的SD卡缓存...");
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存token
	 */
	public void saveToken(Token token) {

		LOG.e("开始保存Token...");

		try {
			// The file is written only when checkSPSDToken allows it. Exceptions are caught so
			// that the preferences write below always runs.
			if (checkSPSDToken(token)) {
				saveTokenToSDCard(token);
			} else {

				LOG.e("2个缓存对比失败..SD卡为空 或不是这个APP的缓存.不用保存到SD卡");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mSp.putObject(TOKEN_KEY, token);

		LOG.e("保存缓存到SP...");
	}

	private Token getLocalToken() {

		// The token is read through a new SPUtil under the same key. It is null when nothing is
		// stored, which makes refreshToken fail early.
		Token rlt = (Token) (new SPUtil(mContext).getObject(TOKEN_KEY, null));

		return rlt;

	}


	private String getValidSDPath() {

		String rlt = null;

		// The path is returned only when external storage is mounted and writable; otherwise null
		// makes every file method do nothing.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().canWrite()) {
			// The result is the Downloads path followed by /cyou/platformsdk, a folder outside
			// this app's private storage.
			String localUpdatePath = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getPath()
					+ LOCAL_PATH;
			rlt = localUpdatePath;
		}

		return rlt;

	}

	/**
	 * 将缓存保存到SD卡上.
	 * 
	 * @param tokenSave
	 */

	private void saveTokenToSDCard(Token tokenSave) throws Exception {

		LOG.e("存储缓存到SD卡内...");

		String path = getValidSDPath();
		if (path != null) {

			File dirFile = new File(path);
			// mkdirs creates any missing parent folders as well.
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			File sdFile = new File(path, fileName);
			LOG.e("存储缓存到SD卡内 sdFile=" + sdFile.getPath());
			// FileOutputStream truncates an existing file, so an earlier token is replaced.
			FileOutputStream out = new FileOutputStream(sdFile);
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(tokenSave);
			out.close();

		}
	}

	/**
	 * 读取SD卡内的Token缓存..
	 * 
	 * @return
	 */

	public Token readSDCardToken() throws Exception {

		String path = getValidSDPath();
		if (path != null) {

			LOG.e("开始读取SD卡的 缓存文件..." + path + fileName);

			File sdFile = new File(path, fileName);
			if (sdFile.exists()) {

				LOG.e("SD卡内文件存在...");

				FileInputStream in = new FileInputStream(sdFile);
				// Only a limited set of classes may be deserialized. An array is reduced to its
				// component type, and then primitives, classes in Token's package and java.lang
				// classes are allowed. For example, a String[] resolves to String and passes,
				// while java.util.HashMap throws InvalidClassException, which reaches the caller
				// of readSDCardToken.
				ObjectInputStream ois = new ObjectInputStream(in) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						Class<?> c = super.resolveClass(desc);
						Class<?> type = c;
						while (type.isArray()) {
							type = type.getComponentType();
						}
						String tokenName = Token.class.getName();
						// The trailing dot stays in the prefix, so a package whose name only
						// starts with the same letters does not match.
						String beanPackage = tokenName.substring(0,
								tokenName.lastIndexOf('.') + 1);
						if (type.isPrimitive()
								|| type.getName().startsWith(beanPackage)
								|| type.getName().startsWith("java.lang.")) {
							return c;
						}
						throw new InvalidClassException(desc.getName(),
								"unexpected class in token file");
					}
				};
				// If the stored object is not a Token, the cast throws to the caller, and clear
				// and checkSPSDToken catch it.
				Token tokenSD = (Token) ois.readObject();
				LOG.e("sdFile=" + sdFile.getPath());
				ois.close();
				return tokenSD;

			} else {
				LOG.e("SD卡内的 缓存文件不存在..." + path + fileName);
			}
		}

		return null;

	}

	public void delSDCardToken() throws Exception {

		// When storage is unavailable, nothing happens; a missing file is only logged.
		String path = getValidSDPath();
		if (path != null) {

			File sdFile = new File(path, fileName);

			if (sdFile.exists()) {
				sdFile.delete();
				LOG.e("删除SD卡内缓存...");
			} else {
				LOG.e("删除SD卡内缓存失败...文件:" + sdFile.getAbsolutePath() + "不存在");
			}
		}
	}

	/**
	 * 刷新Token
	 * 
	 * @param handler
	 */
	public void refreshToken(final Handler handler) {

		// The refresh starts from the preferences copy and never from the file.
		final Token token = getLocalToken();

		if (token != null) {

			// Only the stored client key is sent to the server.
			RequestParams params = NetParam.getRefreshTokenParams(token
					.getClient_key());
			NetManager netManager = new NetManager(mContext);
			netManager.doGet(NetUrl.getRefreshToken(), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							LOG.e("request url=" + NetUrl.getRefreshToken());

							try {

								Token bean = NetParse.parseLoginToken(response);

								String mPackageName = mContext
										.getPackageName();

								// The package name is stamped before saving, so a later ownership
								// check on the file recognizes it as this app's token.
								bean.setPackageName(mPackageName);

								if (bean.isValid()) {

									// The new token is saved before SUCCESS is dispatched, so
									// storage is already updated when the Handler receives it.
									saveToken(bean);
									dispatchMessage(TokenManagerTask.SUCCESS,
											bean, handler);
								} else {

									dispatchMessage(TokenManagerTask.FAIL,
											bean.getMsg(), handler);
								}
							} catch (JSONException e) {
								dispatchMessage(TokenManagerTask.FAIL, "连接异常",
										handler);
								e.printStackTrace();
							}

							super.onSuccess(statusCode, headers, response);
						};

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							dispatchMessage(TokenManagerTask.FAIL, "请求失败"
									+ statusCode, handler);
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});

		} else {
			// Without a stored token, FAIL is sent at once and no request is made.
			dispatchMessage(TokenManagerTask.FAIL, "未检测到登陆信息,请重新登录!",
					handler);
		}

	}

}
