/*
 * Abstract listener for binary HTTP responses that keeps a target file and an autoSave flag, set
 * by the constructor or the setters, and makes subclasses supply two success callbacks, one with
 * raw bytes and one with a file and path.
 */
package com.drarolia.metroshare.express.module.http;

import java.io.File;

public abstract class HttpHandlerBinaryListener implements HttpHandlerListener {

	/**
	 * 目标文件
	 */
	protected File targetFile;

	/**
	 * 是否自动保存文件到目标文件
	 */
	protected boolean autoSave = false;

	public HttpHandlerBinaryListener(boolean autoSave, File targetFile) {
		this.autoSave = autoSave;
		this.targetFile = targetFile;
	}

	public abstract void onSuccess(int statusCode, byte[] result);

	/**
	 * The targetFile parameter shadows the field, so an override that reads the bare name gets the
	 * argument, not getTargetFile().
	 */
	public abstract void onSuccess(int statusCode, File targetFile, String path);

	public File getTargetFile() {
		return targetFile;
	}

	public void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}
}
