/*
 * Dialog that hosts its own Cordova WebView. onCreate reads the Cordova config through the owning
 * activity, builds the engine from its preferences, and registers the listed plugins with this
 * dialog as the Express. It then shows the web view as the dialog content. loadUrl relies on
 * appView, which exists only after onCreate has run.
 */
package com.drarolia.metroshare.express.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.drarolia.metroshare.express.core.engine.ExpressCordovaInterface;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;

/**
 * Cordova 页面对话框基类
 */
public abstract class BaseDialog extends Dialog implements Express {

	protected Activity activity;
	protected CordovaWebView appView;
	protected String launchUrl;

	public BaseDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigXmlParser parser = new ConfigXmlParser();
		// Parsing goes through the activity because the plugin list, preferences and launch URL
		// all come from the app's Cordova config.
		parser.parse(activity);
		CordovaPreferences preferences = parser.getPreferences();
		// Kept for subclasses; nothing in this class loads it.
		launchUrl = parser.getLaunchUrl();
		appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences));
		appView.init(new ExpressCordovaInterface(activity, this), parser.getPluginEntries(), preferences);
		setContentView(appView.getView());
	}

	public void loadUrl(String url) {
		appView.loadUrlIntoView(url, true);
	}
}
