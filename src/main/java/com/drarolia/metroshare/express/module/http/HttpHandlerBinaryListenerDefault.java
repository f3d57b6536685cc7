/*
 * Concrete binary listener in which both success forms and all six HttpHandlerListener callbacks
 * have empty bodies, so it can be passed where a listener is required but no reaction is wanted.
 */
package com.drarolia.metroshare.express.module.http;

import java.io.File;

public class HttpHandlerBinaryListenerDefault extends HttpHandlerBinaryListener {

	public HttpHandlerBinaryListenerDefault(boolean autoSave, File targetFile) {
		// Both arguments go unchanged to the parent, which stores them in its protected fields;
		// they are the only state this class carries.
		super(autoSave, targetFile);
	}

	@Override
	public void onSuccess(int statusCode, byte[] result) {
		// 默认不作处理
	}

	@Override
	public void onSuccess(int statusCode, File targetFile, String path) {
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
