/*
 * Implements each of these seven HttpHandlerJsonListener callbacks as a no-op, so a subclass can
 * override only the events it needs, such as onSuccess.
 */
package com.drarolia.metroshare.express.module.http;

import org.json.JSONObject;

public class HttpHandlerJsonListenerDefault extends HttpHandlerJsonListener {

	@Override
	public void onSuccess(int statusCode, JSONObject data) {
		// 默认不作处理
	}

	@Override
	public void onBeforeHandle() {
		// 默认不作处理
	}

	@Override
	public void onFailure(int statusCode, String message, Throwable cause) {
		// 默认不作处理
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		// 默认不作处理
	}

	@Override
	public void onStart() {
		// 默认不作处理
	}

	@Override
	public void onRetry(int retryNo) {
		// 默认不作处理
	}

	@Override
	public void onFinish() {
		// 默认不作处理
	}
}
