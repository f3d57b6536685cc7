package com.drarolia.metroshare.express.core.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Express里面需要传递的Bundle对象
 * 
 */
public final class ExpressBundle implements Serializable, Cloneable {
	private static final long serialVersionUID = -1L;
	
	public String title;		//容器显示的Title, 即标题
	public ExpressOption options;	//容器的一些配置
	public String url;	// 渲染的目标路径
	public Map<String, Object> params;		//传递的参数
	
	
	public ExpressBundle() {
		super();
	}
	
	/**
	 * 构造Express的一些通用信息
	 * @param title
	 * @param webPageInfo
	 */
	public ExpressBundle(String title, WebPageInfo webPageInfo) {
		this.url = "index.html";
		this.title = title;
		setWebPageInfo(webPageInfo);
	}
	
	/**
	 * 将页面信息放入参数中，为空时使用默认页面信息
	 */
	public void setWebPageInfo(WebPageInfo webPageInfo){
		if(null == webPageInfo){
			webPageInfo = new WebPageInfo();
		}
		if(null == this.params){
			this.params = new HashMap<String, Object>();
		}
		this.params.put(WebPageInfo.CONTROLLER_KEY, webPageInfo.toMapInfo());
	}
	
	
	/**
	 * 构造默认Bundle
	 * @param title		容器title
	 * @param url		渲染的Frame名称
	 */
	public ExpressBundle(String title, String url) {
		super();
		this.url = url;
		this.title = title;
	}
	
	/**
	 * 构造默认Bundle
	 * @param title		容器title
	 * @param url		渲染的Frame名称
	 * @param params	传递的参数
	 */
	public ExpressBundle(String title, String url, 
			Map<String, Object> params) {
		super();
		this.url = url;
		this.title = title;
		this.params = params;
	}
	
	/**
	 * 构造默认Bundle
	 * @param title	 		容器title
	 * @param url			渲染的Frame名称
	 * @param isShowBackward	判断是否显示返回按钮
	 */
	public ExpressBundle(String title, String url, 
			Boolean isShowBackward) {
		super();
		this.url = url;
		this.title = title;
		ExpressOption options = new ExpressOption();
		options.setShowBackward(isShowBackward);
		this.options = options;
	}
	
	/**
	 * 构造默认Bundle
	 * @param title				容器title
	 * @param url				渲染的Frame名称
	 * @param params			传递的参数
	 * @param isShowBackward	判断是否显示返回按钮
	 */
	public ExpressBundle(String title, String url,
			Map<String, Object> params, Boolean isShowBackward) {
		super();
		this.url = url;
		this.title = title;
		this.params = params;
		ExpressOption options = new ExpressOption();
		options.setShowBackward(isShowBackward);
		this.options = options;
	}
	
	/**
	 * 构造默认Bundle
	 * @param title				容器title
	 * @param url				渲染的Frame名称
	 * @param params			传递的参数
	 * @param options			高级选项
	 */
	public ExpressBundle(String title, String url,
			Map<String, Object> params, ExpressOption options) {
		super();
		this.url = url;
		this.title = title;
		this.options = options;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public ExpressOption getOptions() {
		return options;
	}

	public void setOptions(ExpressOption options) {
		this.options = options;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
