/*
 * Keeps one holder, built on the first getInstance call, whose getPool returns the same shared
 * executor each time.
 */
package com.drarolia.metroshare.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHelper {

	private static ThreadPoolHelper tp = null;

	private ExecutorService pool;

	private ThreadPoolHelper() {
		// A cached pool starts threads as tasks arrive and reuses idle ones.
		pool = Executors.newCachedThreadPool();
	}

	public static ThreadPoolHelper getInstance() {
		if (null == tp) {
			tp = new ThreadPoolHelper();
		}
		return tp;
	}

	public ExecutorService getPool() {
		return this.pool;
	}
}
