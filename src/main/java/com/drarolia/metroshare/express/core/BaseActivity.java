package com.drarolia.metroshare.express.core;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova 页面容器基类
 */
public abstract class BaseActivity extends CordovaActivity implements Express {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
}
