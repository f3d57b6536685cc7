/*
 * Checked exception carrying an optional ErrorCode, whose fixed text becomes the message unless
 * the caller passes its own.
 */
package com.caltevan.bsbandlib.exception;

public class BandException extends Exception{

	public static enum ErrorCode{
		EXCEPTION_TYPE_TIMEOUT("your operate timeout"),
		EXCEPTION_TYPE_PARAMS_ERROR("input wrong params");
		private String message;
		private ErrorCode(String message){
			this.message = message;
		}
		
		public String getMessage(){
			return message;
		}
	}

	private ErrorCode errorCode = null;
	
	public BandException(ErrorCode errorCode){
		// A null code gives an empty message instead of failing on getMessage.
		super(errorCode == null ? "" : errorCode.getMessage());
		this.errorCode = errorCode;
	}
	
	public BandException(String message, ErrorCode errorCode){
		super(message);
		this.errorCode = errorCode;
	}
	
	public ErrorCode getErrorCode(){
		return errorCode;
	}
}
