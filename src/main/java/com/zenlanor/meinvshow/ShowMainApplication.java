/*
 * Runs once per process and fills the statics that other classes read without holding a reference
 * to the application: the context, the screen size and the device id. It then starts, in this
 * order, the Fresco image pipeline, the passport and pay library, statistics, the gift cache and
 * the session check. The statics hold their defaults (null, 0, empty) until onCreate has run.
 * doCheckCallback is the passport login gate, and it approves every user.
 */
package com.zenlanor.meinvshow;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.zenlanor.meinvshow.bean.PPUserBean;
import com.zenlanor.meinvshow.common.ShowUtil;
import com.zenlanor.meinvshow.util.PPUtil;
import com.zenlanor.platformsdk.PassportLib;
import com.zenlanor.statistics.CYAgent;

/**
 * The application: keeps the context, the screen size and the device id that the rest of the
 * app reads statically, starts the libraries, and decides whether a passport user may sign in.
 */
public class ShowMainApplication extends Application implements PPUtil.LoginCheckListener {
	/**
	 * Set to the application itself, so holding it statically keeps no activity alive.
	 */
	public static Context context;
	public static int screenWidth;
	public static int screenHight;
	public static String IMEI = "";
	/** The app's id and signing key at the passport, its merchant id and key at the pay platform. */
	public static final String PASSPORT_APPID = "1001";
	public static final String PASSPORT_APPKEY = "f36c9a8977326bde";
	public static final String PAY_BPID = "2001";
	public static final String PAY_BPKEY = "9a8e7d6c5b4a3f21";

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so the libraries started below can already read
		// ShowMainApplication.context.
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
		try {
			// getDeviceId needs the phone-state permission; without it the call throws, and the
			// catch below leaves IMEI at its initial empty value.
			IMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// the platform refuses the device id: it stays empty
		}
		// getDeviceId can also return null, for example on a device without telephony; after this
		// step IMEI is never null.
		if (IMEI == null) {
			IMEI = "";
		}
		// Fresco has to be initialized before any drawee view is inflated. BUFFER_MEMORY sets the
		// kind of memory chunk the pipeline uses.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
		// Receives the four constants declared above: the passport pair first, then the pay pair.
		PassportLib.init(this, PASSPORT_APPID, PASSPORT_APPKEY, PAY_BPID, PAY_BPKEY);
		// statistics: the context and the collect settings every later CYAgent call uses
		CYAgent.launchApp(this);
		// the disk cache of the gift animations the rooms download
		ShowUtil.initGifUtil(this);
		// the stored passport session: refreshed, or signed out when the passport refuses it
		PPUtil.checkPPAccountStatus();
	}

	/** Every passport user whose show account answered may sign in. */
	@Override
	public void doCheckCallback(PPUtil.CheckCallback callBack, PPUserBean loginedBean) {
		// loginedBean is not inspected and the success callback fires at once, on the caller's
		// thread.
		callBack.onCheckSuccess();
	}
}
