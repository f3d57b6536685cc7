/*
 * Base for Cordova plugins, giving subclasses shortcuts to the host activity, the express objects
 * and threading, all read from the inherited cordova and webView fields, so they are usable only
 * once the plugin has been initialized.
 */
package com.drarolia.metroshare.express.plugins;

import android.app.Activity;
import android.webkit.WebView;

import com.drarolia.metroshare.express.core.Express;
import com.drarolia.metroshare.express.core.ExpressManager;
import com.drarolia.metroshare.express.core.engine.ChangePage;
import com.drarolia.metroshare.express.core.engine.ExpressCordovaInterface;

import org.apache.cordova.CordovaPlugin;

public abstract class BasePlugin extends CordovaPlugin{

	public ExpressManager getExpressManager(){
		return ExpressManager.getInstance(cordova.getActivity());
	}
	
	public ChangePage getChangePage(){
		return this.getExpressManager().getChangePage();
	}
	
	public Express getExpress(){
		// Casts the Cordova interface, so the host must supply an ExpressCordovaInterface or this
		// throws ClassCastException.
		return ((ExpressCordovaInterface)cordova).getExpress();
	}
	
	public Activity getActivity(){
		return cordova.getActivity();
	}

	public WebView getWebView(){
		// Assumes the engine's view is an Android WebView; any other view type fails the cast.
		return ((WebView)super.webView.getEngine().getView());
	}
	public void runInBackground(Runnable runnable){
		// Runs on Cordova's thread pool; use runInMainThread for any view work that follows.
		cordova.getThreadPool().execute(runnable);
	}
	public void runInMainThread(Runnable runnable){
		cordova.getActivity().runOnUiThread(runnable);
	}
}
