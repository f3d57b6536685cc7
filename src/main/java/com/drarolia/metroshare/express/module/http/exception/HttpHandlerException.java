/*
 * Checked exception for failures while fetching data from the server; the no-argument and
 * cause-only constructors fall back to the fixed default message.
 */
package com.drarolia.metroshare.express.module.http.exception;

/**
 * 服务器获取数据出错Exception。
 * 
 */
public class HttpHandlerException extends Exception {
	private static final long serialVersionUID = -189877899L;
	private static final String MESSAGE = "服务器获取数据出错";

	public HttpHandlerException() {
		super(MESSAGE);
	}

	public HttpHandlerException(String message) {
		super(message);
	}

	public HttpHandlerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Keeps the default message rather than taking the cause's message.
	 */
	public HttpHandlerException(Throwable cause) {
		super(MESSAGE, cause);
	}
}
