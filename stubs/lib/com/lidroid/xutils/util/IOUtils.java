package com.lidroid.xutils.util;

import java.io.Closeable;

/**
 * Stand-in for xUtils 2's IOUtils.
 */
public class IOUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
			}
		}
	}
}
