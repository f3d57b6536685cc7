package com.drarolia.metroshare.express.core.engine;

import android.content.Context;
import android.webkit.WebView;

import com.drarolia.metroshare.express.core.Express;

/**
 * 组织打开的Express容器的一些处理机制 
 * 
 */
public interface ExpressEngine {
	
	/**
	 * 页面加载完成后执行的一些事件
	 * 
	 * @param context 容器上下文对象
	 * @param express 当前容器实例
	 * @param webView 需要载入页面的webview实例
	 */
	public void onPageDidLoad(Context context, Express express, WebView webView);
}
