/*
 * Android Application subclass that records itself and its application context in static fields
 * during onCreate. Until the framework has called onCreate, getInstance and globalContext are
 * null.
 */
package com.drarolia.metroshare.express.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

	public static Context globalContext;
	private static MainApplication instance;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		globalContext = getApplicationContext();
	}

	public void addActivity(Activity activity) {
	}
}
