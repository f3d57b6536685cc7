/*
 * Lifecycle callbacks shared by the text, JSON and binary listeners; onSuccess is left out so each
 * base declares its own result type.
 */
package com.drarolia.metroshare.express.module.http;

public interface HttpHandlerListener {

	public void onStart();

	public void onBeforeHandle();

	public void onFailure(int statusCode, String message, Throwable cause);

	public void onProgress(long bytesWritten, long totalSize);

	public void onRetry(int retryNo);

	public void onFinish();
}
