/*
 * Static helpers for the player's device and environment facts: the User-Agent string, whether a
 * network is connected, a stable device UUID, the app's label and the external and internal
 * storage roots. The methods are independent and share no state. Those that can fail return false
 * or "" instead of throwing.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备、网络与存储路径的公共方法
 */
class CYouGlobal
{
	/**
	 * The User-Agent of ad, image and statistics requests: the system's http.agent, else one built
	 * from the Android version and model.
	 */
	public static String getDeviceUA(Context context)
	{
		String ua = System.getProperty("http.agent");
		if (TextUtils.isEmpty(ua))
		{
			// Used only when the runtime has no http.agent property, so the string always names
			// this device's release and model.
			ua = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		}
		return ua;
	}

	/**
	 * False when there is no ConnectivityManager or no active network, and also when the active
	 * network exists but is not yet connected.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A name-based UUID of the device's ANDROID_ID, or "" when the device has none.
	 */
	public static String getDeviceUuid(Context context)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(androidId))
		{
			return "";
		}
		// nameUUIDFromBytes gives the same UUID for the same ANDROID_ID, so the value stays fixed
		// across runs. getBytes uses the platform default charset.
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}

	public static String getApplicationName(Context context)
	{
		try
		{
			return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
		}
		catch (Exception ex)
		{
			// A failing label lookup is logged and yields "", never an exception to the caller.
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * The external storage root; where it cannot be written, the callers fall back to
	 * getFilesDir.
	 */
	public static String getSDPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getFilesDir(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}
}
