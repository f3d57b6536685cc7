/*
 * CordovaActivity base that calls init() right after the Cordova activity is created. It supplies
 * its own Cordova interface so that plugin messages reach the activity.
 */
package com.drarolia.metroshare.express.core;

import android.os.Bundle;

import com.drarolia.metroshare.express.core.engine.ExpressCordovaInterface;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;

/**
 * Cordova 页面容器基类
 */
public abstract class BaseActivity extends CordovaActivity implements Express {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the base class's Cordova setup is complete before init()
		// executes.
		init();
	}

	/**
	 * 插件通过ExpressCordovaInterface取得当前Express(BasePlugin.getExpress)
	 */
	@Override
	protected CordovaInterfaceImpl makeCordovaInterface() {
		// Passes this activity both as the host and as the Express, and forwards each onMessage to
		// the activity's own onMessage so subclasses handle plugin messages.
		return new ExpressCordovaInterface(this, this) {
			@Override
			public Object onMessage(String id, Object data) {
				return BaseActivity.this.onMessage(id, data);
			}
		};
	}
}
