package com.drarolia.metroshare.express.core.engine;

/**
 * Express JS 引擎接口定义
 * 
 */
public interface ExpressJsEngine {

	/**
	 * 获取JS互动接口对象
	 * @return JS互动接口对象
	 */
	public ExpressJsEngineImpl.ExpressJavascriptInterface getJavascriptInterface();
	
	/**
	 * 从文档内容中设置Title值到容器的Title栏位上<br/>
	 * 只有在允许{@link Express}设置从Document中设置Title时才有效，具体见：{@link Express#canSettableTitleFromHtml()}<br/>
	 * 如果允许从Document中设置Title属性，内部的实现是通过在onPageDidLoad()时进行调用它ALL return document.title; JS方法获取值，
	 * 然后进行setTitle(String tite)动作
	 */
	public void setTitleFromHtml();

	/**
	 * 获取JS桥梁名称
	 * @return
	 */
	public String getJavascriptBridge();
}
