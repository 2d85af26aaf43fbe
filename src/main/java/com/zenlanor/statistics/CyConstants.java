/*
 * Holds the SDK version and the stats endpoint, built from the server setting. Both event URLs use
 * the same endpoint.
 */
package com.zenlanor.statistics;

class CyConstants {
	static final String SDK_VERSION = "1.1.6";
	private static String BASE_URL=com.zenlanor.meinvshow.MainConfig.SERVER + "/stats/pd?appkey=APP_KEY_PLACEHOLDER";
	static final String URL_EVENT = BASE_URL;
	static final String URL_MULT_EVENT = BASE_URL;
}
