/*
 * Holds two shared fixed thread pools, two worker threads each, created when the class loads.
 */
package com.zenlanor.meinvshow.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppPool {

	public static final ExecutorService POOL_API = Executors.newFixedThreadPool(2);

	public static final ExecutorService POOL = Executors.newFixedThreadPool(2);

}
