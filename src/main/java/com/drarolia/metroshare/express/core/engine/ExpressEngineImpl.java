/*
 * After a page loads, copies the HTML document title into the container title when the Express
 * allows it and a WebView exists.
 */
package com.drarolia.metroshare.express.core.engine;

import android.content.Context;
import android.webkit.WebView;

import com.drarolia.metroshare.express.core.Express;

/**
 * 容器页面加载完成后的处理实现<br/>
 * 
 */
public class ExpressEngineImpl implements ExpressEngine {

	public void onPageDidLoad(Context context, Express express, WebView webView) {
		if(express.canSettableTitleFromHtml()) {
			if(null != webView) {
				express.getJsEngine().setTitleFromHtml();
			}
		}
	}

}
