/*
 * Listener base whose success callback receives the status code and a parsed JSONObject.
 */
package com.drarolia.metroshare.express.module.http;

import org.json.JSONObject;

public abstract class HttpHandlerJsonListener implements HttpHandlerListener {

	public abstract void onSuccess(int statusCode, JSONObject data);

}
