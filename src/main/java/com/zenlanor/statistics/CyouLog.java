/*
 * Sends messages to the Android log under one fixed tag, but only while CYAgent.DEBUG is true.
 * When the flag is false, every call does nothing.
 */
package com.zenlanor.statistics;

import android.util.Log;

class CyouLog {
	private static String TAG = "CYAgent";
	static void e(String string) {
		if(CYAgent.DEBUG){
			Log.e(TAG, string);
		}
	}
	static void d(String string) {
		if(CYAgent.DEBUG){
			Log.d(TAG, string);
		}
	}
	static void w(String string) {
		if(CYAgent.DEBUG){
			Log.w(TAG, string);
		}
	}
	static void i(String string) {
		if(CYAgent.DEBUG){
			Log.i(TAG, string);
		}
	}
	static void v(String string) {
		if(CYAgent.DEBUG){
			Log.v(TAG, string);
		}
	}
}
