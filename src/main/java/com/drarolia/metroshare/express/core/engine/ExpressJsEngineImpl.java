/*
 * Links an Express container's WebView with native code. It creates a single JavaScript interface
 * object that page scripts reach under the name returned by getJavascriptBridge. setTitleFromHtml
 * loads a javascript: url that reads document.title and passes it back through that bridge to
 * setPageTitle, which sets the container title. The other bridge methods open browser activities
 * and fill BrowserFragment's static share fields.
 */
package com.drarolia.metroshare.express.core.engine;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.BrowserH5Activity;
import com.drarolia.metroshare.express.core.Express;
import com.drarolia.metroshare.fragment.BrowserFragment;

/**
 * Express JS 引擎实现
 * 
 */
public class ExpressJsEngineImpl implements ExpressJsEngine {
	private static final String TAG = ExpressJsEngineImpl.class.getSimpleName();
	
	/** JS互动桥 */
	private static final String JAVASCRIPT_INTERFACE_BRIDGE = "__ExpressJSEngine__";
	
    /** JS接口对象实例 */
    private ExpressJavascriptInterface javascriptInterface = null;
    
    private Context context;
    private Express express;
    
    public ExpressJsEngineImpl(Context context, Express express) {
    	this.context = context;
    	this.express = express;
    	
    	this.javascriptInterface = new ExpressJavascriptInterface(this.context, this.express);
    }

	/**
	 * 获取JS互动接口对象
	 * @return JS互动接口对象
	 */
	public ExpressJavascriptInterface getJavascriptInterface() {
		return javascriptInterface;
	}

	/**
	 * 从文档内容中设置Title值到容器的Title栏位上<br/>
	 * 只有在允许{@link Express}设置从Document中设置Title时才有效，具体见：{@link Express#canSettableTitleFromHtml()}<br/>
	 * 如果允许从Document中设置Title属性，内部的实现是通过在onPageDidLoad()时进行调用它ＡＬＬ return document.title; JS方法获取值，
	 * 然后进行setTitle(String tite)动作
	 */
	public void setTitleFromHtml() {
		// Runs in the page asynchronously, so the title arrives later through setPageTitle and
		// nothing is returned here.
		this.express.getWebView().loadUrl(JSFunction.SET_TITLE_WITH_DOCUMENT_TITLE);
	}
	
    /**
     * JS相关方法定义<br/>
     * 
     */
    public final static class JSFunction {
    	
    	/** JS To 取出当前页面的Title值 */
    	public static final String SET_TITLE_WITH_DOCUMENT_TITLE = "javascript: window." + JAVASCRIPT_INTERFACE_BRIDGE + ".setPageTitle(document.title);";
    }
    
    /**
     * JS与Android互动接口，调用此接口的应用为已经载入完成的web页面被javascript注入的。<br/>
     * 互动接口主要用于js对android本地API进行调用，实现hybrid模式。<br/>
     * __ExpressJSEngine__ 为JS对象接口代理名称
     *
     */
	public static class ExpressJavascriptInterface {

		private Context context = null;
		private Express express = null;
		
		public ExpressJavascriptInterface(Context context, Express express) {
			this.context = context;
			this.express = express;
		}
		
	    /**
	     * 设置容器的页面标题
	     * @param title
	     */
	    @JavascriptInterface
	    public void setPageTitle(String title) {
	    	// Page scripts call this on the WebView's bridge thread, not on the main thread.
	    	this.express.setTitle(title);
	    }
	    /**
	     * 跳转到内部浏览器，作为资讯、广告详情的载体
	     * @param url
	     */
	    @JavascriptInterface
	    public void newbrowser(String url) {
			// Unlike gonewdetail, no NEW_TASK flag is set here, so the context has to be an
			// activity to start this screen.
			Intent intent = new Intent(context, BrowserH5Activity.class);
			intent.putExtra("url", url);
			intent.putExtra("fromandroid",false);
			BrowserFragment.sharetitle="";
			context.startActivity(intent);
	    }
	    /**
	     *跳转到最地铁资讯详情页面
	     * @param gourl
	     */
	    @JavascriptInterface
	    public void gonewdetail(String gourl,String title) {
			Intent intent = new Intent(context, BrowserActivity.class);
			intent.putExtra("title", "资讯详情");
			// Removes every .html from the url, so news/12.html becomes news/12, while the share
			// link keeps the full gourl.
			intent.putExtra("url", gourl.replace(".html",""));
			// Both the share title and the share text take the title passed in from JS.
			BrowserFragment.sharetitle=title;
			BrowserFragment.sharelinkurl=gourl;
			BrowserFragment.sharetext=title;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
	    }
	}

	/**
	 * 获取JS桥梁名称
	 * @return
	 */
	public String getJavascriptBridge() {
		return JAVASCRIPT_INTERFACE_BRIDGE;
	}
}
