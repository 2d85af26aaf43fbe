package com.zenlanor.meinvshow;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.zenlanor.statistics.CYAgent;

/**
 * The application: keeps the context, the screen size and the device id that the rest of the
 * app reads statically.
 */
public class ShowMainApplication extends Application {
	public static Context context;
	public static int screenWidth;
	public static int screenHight;
	public static String IMEI = "";

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
		// statistics: the context and the collect settings every later CYAgent call uses
		CYAgent.launchApp(this);
	}
}
