/*
 * Subclass signalling badly formatted server data; both constructors pass its own default message
 * up, so callers cannot supply text.
 */
package com.drarolia.metroshare.express.module.http.exception;

/**
 * 服务器获取数据格式错误Exception。
 * 
 */
public class HttpHandlerFormatException extends HttpHandlerException {
    private static final long serialVersionUID = -189877899L;
	private static final String MESSAGE = "服务器获取数据格式错误";

	public HttpHandlerFormatException() {
		super(MESSAGE);
	}

	public HttpHandlerFormatException(Throwable cause) {
		super(MESSAGE, cause);
	}

}
