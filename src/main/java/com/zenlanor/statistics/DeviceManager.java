/*
 * Gathers device, network, SIM, screen, locale and manifest values for the statistics payload.
 * Each getter reads the platform or package manager on demand, and no state is kept beyond the
 * context. getAnalysisData calls the getters in turn and copies their results into one
 * AnalysisData, with some fields fixed to constants. Getters guarded by checkPermissions return an
 * empty value or null when the permission is not granted. Phone identifiers go through readPhoneId
 * and readNetworkType, which turn a SecurityException into null or 0. Manifest values come from
 * application meta-data and are clamped or defaulted.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 基本信息获取 包括设备信息、蜂窝网络信息、wifi信息、手机版本、系统时区、系统语言等信息 其中获取设备唯一标识符需要权限"android.permission.READ_PHONE_STATE"
 * 
 * 
 */
class DeviceManager {

	/**
	 * Used for every system-service and package lookup; only getDeviceUuid checks it for null.
	 */
	private Context context = null;

	protected DeviceManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取设备唯一标识符 必须添加android.permission.READ_PHONE_STATE权限
	 * @return 唯一标识字符串
	 */
	protected String getDeviceUuid() {
		String uuid = "";
		if (context == null) {
			return uuid;
		}

		if(!checkPermissions("android.permission.READ_PHONE_STATE")) {
			CyouLog.e("required " + "android.permission.READ_PHONE_STATE");
			return uuid;
		}
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// String concatenation turns a refused id into the text null, so the result still varies
		// with the Android id.
		String deviceId = "" + readPhoneId(tm, false);
		String androidId = "";
		androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String tmDevice = deviceId + androidId;
		UUID deviceUuid;
		try {
			// nameUUIDFromBytes hashes the joined text into a name-based UUID, so the same device
			// id and Android id give the same string on every call.
			deviceUuid = UUID.nameUUIDFromBytes(tmDevice.getBytes("utf-8"));
			uuid = deviceUuid.toString();
			Log.i("info", uuid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return uuid;

	}
	
    /** 
     * 是否有特定的权限 
     */  
    private boolean checkPermissions(String permission){
        // Checks the grants recorded by the package manager for this app's own package.
        PackageManager pm = context.getPackageManager();  
        if(pm.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)  
            return false;  
        return true;  
    }

	/**
	 * 获取IMEI 需要权限"android.permission.READ_PHONE_STATE"
	 * 
	 * @return IMEI
	 */
	protected String getImei() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		// A refused or absent id becomes an empty string rather than null.
		String imei = readPhoneId(tm, false);
		if(imei == null){
			CyouLog.w("device ID is not available");
			imei = "";
		}
		return imei;
	}

	/**
	 * The device id or SIM serial, or null where the platform refuses it (a SecurityException
	 * on newer systems, even with READ_PHONE_STATE).
	 */
	private String readPhoneId(TelephonyManager tm, boolean simSerial) {
		try {
			// The flag selects the SIM serial instead of the device id; both calls share the one
			// SecurityException handler.
			return simSerial ? tm.getSimSerialNumber() : tm.getDeviceId();
		} catch (SecurityException e) {
			CyouLog.w("phone id refused: " + e);
			return null;
		}
	}

	/**
	 * The mobile network type, or 0 (unknown) where the platform refuses it without
	 * READ_PHONE_STATE.
	 */
	private int readNetworkType(TelephonyManager tm) {
		try {
			return tm.getNetworkType();
		} catch (SecurityException e) {
			CyouLog.w("network type refused: " + e);
			return 0;
		}
	}

	/**
	 * 获取当前手机机型
	 * 
	 * @return 手机机型
	 */
	protected String getModle() {
		return Build.MODEL;
	}


	/**
	 * 获取屏幕的分辨率 示例(width*height)：480*800
	 * 
	 * 
	 * @return 屏幕分辨率
	 */
	protected String getScreenResolution() {
		String screenResolution = "";
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			screenResolution = new StringBuilder()
					.append(dm.widthPixels)
					.append("*")
					.append(dm.heightPixels)
					.toString();
		}
		return screenResolution;
	}

	/**
	 * 获取屏幕像素密度
	 * 
	 * @return 屏幕像素密度
	 */
	protected String getScreenDensity() {
		String screenDensity = "";
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// density is a float scale factor, so 2.0 becomes the text 2.0.
			screenDensity = String.valueOf(dm.density);
		}
		return screenDensity;
	}

	/**
	 * 获取mac地址，必须要有权限"android.permission.ACCESS_WIFI_STATE"
	 * 
	 * @return mac地址
	 */
	protected String getMacAddress() {
		String macAddress = "";
		if(!checkPermissions("android.permission.ACCESS_WIFI_STATE")) {
			CyouLog.e("required " + "android.permission.ACCESS_WIFI_STATE");
			return macAddress;
		}
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Without connection info the result is empty; otherwise the address the platform reports
		// is returned unchanged.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null == wifiInfo) {
			return macAddress;
		}
		macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}
	
	/**
	 * 获取运营商信息 仅当SIM卡就绪时有效
	 * 
	 * @return 运营商信息
	 */
	protected String getProvidersName() {
		String providersName = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator code is read only when getSimState returns 5; any other state gives an
		// empty string.
		if(telephonyManager.getSimState() == 5) {
			providersName = telephonyManager.getSimOperator();
		}
		return providersName;
	}
	
	/**
	 * 获取手机的IP地址
	 * 
	 * @return ip
	 */
	protected String getHostIp() {
		String hostIp = "";
		try {
			// Walks every interface and address in enumeration order and returns the first IPv4
			// address that is not loopback. IPv6 addresses are skipped, and any exception,
			// including one from a null enumeration, ends in an empty string.
			Enumeration<NetworkInterface> nis = NetworkInterface
					.getNetworkInterfaces();
			InetAddress ia = null;
			while (nis.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					ia = ias.nextElement();
					String ip = ia.getHostAddress();
					if (!ia.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip)) {
						hostIp = ia.getHostAddress();
						return hostIp;
					}
				}
			}
		} catch (Exception ex) {
		}

		return hostIp;

	}

	/**
	 * 判断网络状态
	 */
	protected String getNetWorkType() {
		String netType = "";
		
		if(!checkPermissions("android.permission.ACCESS_NETWORK_STATE")) {
			CyouLog.e("required android.permission.ACCESS_NETWORK_STATE");
			return netType;
		}
		
		// With no connectivity, the empty string is returned before any network type is looked up.
		if (!Utils.hasInternet(context)) {
			return netType;
		}

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked first, so a device on both networks reports WIFI; connecting counts the
		// same as connected.
		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			NetworkInfo.State WifiState = networkInfo.getState();
			if (WifiState == NetworkInfo.State.CONNECTED || WifiState == NetworkInfo.State.CONNECTING) {
				return "WIFI";
			}
		}

		networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			NetworkInfo.State mobileState = networkInfo.getState();
			if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
				TelephonyManager tManager = (TelephonyManager) context.getSystemService(
						Context.TELEPHONY_SERVICE);
				// The telephony type code is grouped into lte, 3g or 2g labels. Code 0, which
				// includes a refused read, gives Unknown, and any code not listed gives an empty
				// string.
				switch (readNetworkType(tManager)) {
				case 13:
					return "lte";
				case 15:
				case 10:
				case 9:
				case 6:
				case 8:
				case 5:
				case 12:
				case 3:
				case 14:
					return "3g";
				case 7:
				case 2:
				case 4:
				case 1:
				case 11:
					return "2g";
				case 0:
					return "Unknown";
				default:
					return "";
				}
			}
		}
		// Reached when connectivity exists but neither Wi-Fi nor mobile is connected or
		// connecting.
		return "Unknown";
	}
	
	protected int getNetStatus(){
		// Returns 1 when Utils.hasInternet reports a connection, otherwise 0.
		return Utils.hasInternet(context) ? 1 : 0;
	}
	
	protected String getPhoneImsi(){
		String imsi = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the SIM serial, not the device id; a refusal gives an empty string.
		imsi = readPhoneId(telephonyManager, true);
		if(imsi == null)
			imsi = "";
		return imsi;
	}
	
	protected String getPhoneNumber(){
		String phoneNumber = "";

		// Always the empty string.
		return phoneNumber;
	}
	
	protected Location getLocation(){
		Location location = null;
		
		if(!checkPermissions("android.permission.ACCESS_FINE_LOCATION")) {
			return location;
		}
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is used only when its provider is enabled; otherwise the network provider's last fix
		// is taken. Either can be null when no fix is cached.
		boolean gpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(gpsOpen){
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}else{
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
	
	/**
	 * 获取android系统版本
	 * 
	 * @return 版本
	 */
	protected String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 判断手机是否破解
	 * 
	 * @return 如果已经破解返回1，否则返回0
	 */
	protected synchronized int isRoot() {
		File f = new File("/system/bin/su");
		File f2 = new File("/system/xbin/su");
		// Returns 1 if either of the two su paths exists, and 0 only when both are absent.
		if (!f.exists() && !f2.exists()) {
			return 0;
		} 
		return 1;
	}
	
	/**
	 * 语言
	 * 
	 * @return 系统语言
	 */
	protected String getSystemLanguage() {
		String lan = Locale.getDefault().getLanguage();
        return lan;
	}

	protected String getSystemTimeZone(){
		TimeZone tz = TimeZone.getDefault();   
        return tz.getID();   
	}
	
	protected int isMobile(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics(); 
		display.getMetrics(dm);
		// Computes the diagonal in inches from pixels over dots per inch on each axis. For 1080 by
		// 1920 at 440 dpi the sides are about 2.45 and 4.36 inches, the diagonal is near 5.0, and
		// the result is 1; a diagonal of 6 inches or more gives 0.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);  
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);  
		double screenInches = Math.sqrt(x+y); 
		
		return screenInches >= 6 ? 0 : 1;
	}
	
	protected int getCollectType(){
		int type = 0;
		try {
	        ApplicationInfo appInfo = context.getPackageManager()
	            .getApplicationInfo(context.getPackageName(), 
	            		PackageManager.GET_META_DATA);
	        // Bundle.getInt gives 0 for an absent key, so an unset value yields 0; values other
	        // than 0 or 1 are also forced to 0.
	        type = appInfo.metaData.getInt("CY_COLLECT_TYPE");
	        if(type != 0 && type != 1){
	        	return 0;
	        }
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }  
        return type;
	}
	
	protected int getCollectCircle(){
		int type = 1;
		try {
	        ApplicationInfo appInfo = context.getPackageManager()
	            .getApplicationInfo(context.getPackageName(), 
	            		PackageManager.GET_META_DATA);
	        // An absent key reads as 0 and becomes 1. Only 1 to 30 is accepted, so 45 also becomes
	        // 1.
	        type = appInfo.metaData.getInt("CY_COLLECT_CYCLE");
	        if(type <= 0 || type > 30){
	        	return 1;
	        }
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }  
        return type;
	}
	
	protected String getAppID(){
		String appId = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object obj = appInfo.metaData == null ? null : appInfo.metaData.get("CY_APP_ID");
			// A missing key or missing meta-data makes obj null and gives "".
			appId = obj == null ? "" : obj.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appId;
	}
	
	protected String getChannelID(){
		String channelId = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object obj = appInfo.metaData == null ? null : appInfo.metaData.get("CY_CHANNEL_ID");
			// Same rule as getAppID: no meta-data or no key gives an empty string, and a numeric
			// value is turned into its text.
			channelId = obj == null ? "" : obj.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelId;
	}
	
	protected String getVersionName(){
		String versionName = "";
		try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Stays empty if the package lookup throws.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		return versionName;
	}
	
	protected AnalysisData getAnalysisData(){
		// Fields with no source here (advertid, udid, userId and vendorid) are set to empty
		// strings, tel is always empty through getPhoneNumber, and platform is fixed.
		AnalysisData data = new AnalysisData();
		data.setAdvertid("");
		data.setAppid(getAppID());
		data.setAppver(getVersionName());
		data.setChannel(getChannelID());
		data.setDensity(getScreenDensity());
		data.setGuid(getDeviceUuid());
		data.setImei(getImei());
		data.setIp(getHostIp());
		data.setIscrack(String.valueOf(isRoot()));
		data.setIsmobile(String.valueOf(isMobile()));
		data.setIsp(getProvidersName());
		
		// Without a cached fix or the location permission, both coordinates are empty strings.
		Location location = getLocation();
		if(location != null){
			data.setLatitude(String.valueOf(location.getLatitude()));
			data.setLongitude(String.valueOf(location.getLongitude()));
		}else{
			data.setLatitude("");
			data.setLongitude("");
		}
		
		data.setLn(getSystemLanguage());
		data.setMac(getMacAddress());
		data.setModule(getModle());
		data.setNetStatus(String.valueOf(getNetStatus()));
		data.setNetType(getNetWorkType());
		data.setOs(getSystemVersion());
		data.setPlatform("android");
		data.setSdkver("1.1.6");
		data.setSim(getPhoneImsi());
		data.setSr(getScreenResolution());
		data.setTel(getPhoneNumber());
		data.setTimezone(getSystemTimeZone());
		data.setUdid("");
		data.setUserId("");
		data.setVendorid("");
		
		return data;
	}
	
}
