/*
 * Two public mutable statics, a flag and a multipart key, shared library-wide.
 */
package com.loopj.android.http;

public class LibGlobleConstant {

	/** 调用lib库的标识 */
	public static boolean libState = false;
	/** multipart的key */
	public static String libMultipartKey = "";
}
