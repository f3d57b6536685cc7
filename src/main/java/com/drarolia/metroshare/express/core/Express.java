package com.drarolia.metroshare.express.core;

import android.webkit.WebView;

import com.drarolia.metroshare.express.core.ExpressConstants.ControllerType;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.ExpressEngine;
import com.drarolia.metroshare.express.core.engine.ExpressJsEngine;

import java.util.Map;

/**
 * Expore核心操作接口
 */
public interface Express {
	/**
	 * 获取控制器类型
	 * @return {@link ExpressConstants.ControllerType}
	 */
	ControllerType getControllerType();
	
	String _id();

	/**
	 * 加载URL
	 * @param url
	 */
	void loadUrl(String url);

	/**
	 * 获得当前显示的URL
	 * @return 网页地址
	 */
	String getUrl();
	
	/**
	 * 获得startPage页面URL
	 */
	public String getLaunchUrl();
	
	/**
	 * 获取对应窗口的参数
	 * @return Map，readonly
	 */
	Map<String, Object> getParams_2();
	
	/**
	 * 获取WebView
	 */
	WebView getWebView();
	
	
	/**
	 * 获取当前Activity的ExpressBundle
	 * @return ExpressBundle
	 */
	ExpressBundle getExpressBundle();

	void setExpressBundle(ExpressBundle expressBundle);

	
	Boolean isShowBackward();

	/**
	 * header title是否可以通过html设定<br/>
	 * 由于title会在header处显示，并且不一定是html的title,
	 * 如果expressBundle的options中指定了title,那么该值为false,否则为true
	 */
	boolean canSettableTitleFromHtml();
	
	/**
	 * js操作主引擎
	 * @return ExpressEngine
	 */
	ExpressEngine getEngine();
	
	/**
	 * html & js 交互类
	 * @return ExpressJsEngine
	 */
	ExpressJsEngine getJsEngine();

	/**
	 * 返回
	 */
	void back();

	/**
	 * 设置标题
	 * @param title
	 */
	void setTitle(String title);
	
		
}
