/*
 * Listener base whose success callback receives the status code and the body as a String.
 */
package com.drarolia.metroshare.express.module.http;

public abstract class HttpHandlerTextListener implements HttpHandlerListener {

	public abstract void onSuccess(int statusCode, String string);

}
