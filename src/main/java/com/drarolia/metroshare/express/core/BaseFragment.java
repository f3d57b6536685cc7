/*
 * Fragment that owns a Cordova WebView built from the app's Cordova config, with itself as the
 * Express behind its ExpressCordovaInterface. onCreate stores the host activity and calls init,
 * which builds the view once. Activity results are passed to the Cordova interface so plugins
 * receive them, and onDestroy hands teardown to the web view.
 */
package com.drarolia.metroshare.express.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.drarolia.metroshare.express.core.engine.ExpressCordovaInterface;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;

import java.util.ArrayList;

/**
 * Cordova 页面 Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements Express {

	protected FragmentActivity mainActivity;
	protected CordovaWebView appView;
	protected String launchUrl;
	protected CordovaPreferences preferences;
	protected ArrayList<PluginEntry> pluginEntries;
	protected ExpressCordovaInterface cordovaInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before init, which parses the config and creates the engine from this
		// activity.
		mainActivity = getActivity();
		init();
	}

	/**
	 * 初始化 Cordova WebView (已初始化时不再重复)
	 */
	protected void init() {
		// A second call returns early and leaves the existing web view, plugins and interface in
		// place.
		if (appView != null) {
			return;
		}
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(mainActivity);
		preferences = parser.getPreferences();
		launchUrl = parser.getLaunchUrl();
		pluginEntries = parser.getPluginEntries();
		cordovaInterface = new ExpressCordovaInterface(mainActivity, this);
		appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(mainActivity, preferences));
		appView.init(cordovaInterface, pluginEntries, preferences);
	}

	public void loadUrl(String url) {
		// appView is created in init, so this works only after onCreate.
		appView.loadUrlIntoView(url, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwards results for activities started through the Cordova interface. It depends on
		// init having set cordovaInterface.
		cordovaInterface.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked for null because init may not have run.
		if (appView != null) {
			appView.handleDestroy();
		}
	}
}
