/*
 * Holds the settings read from the express XML resource: a default page-change handler class name,
 * a custom handler class name, and a map from page id to class name. ExpressConfigHelper fills it
 * through the setters. The class names stay null until set, while the page map starts empty.
 */
package com.drarolia.metroshare.express.core.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Express基本配置类定义<br/>
 * 对应着express.xml配置文件中定义的内容.
 * 
 */
public final class ExpressConfig implements Serializable, Cloneable {
	private static final long serialVersionUID = -8553099889L;
	
	private String changePageDefaultClassName;	//默认跳转类名称
	private String changePageClassName; //自定义跳转类名称
	
	private Map<String, String> pageIds = new HashMap<String, String>();
	
	public String getChangePageDefaultClassName() {
		return this.changePageDefaultClassName;
	}
	
	public void setChangePageDefaultClassName(String changePageDefaultClassName) {
		this.changePageDefaultClassName = changePageDefaultClassName;
	}

	public String getChangePageClassName() {
		return this.changePageClassName;
	}
	
	public void setChangePageClassName(String changePageClassName) {
		this.changePageClassName = changePageClassName;
	}
	
	/**
	 * Returns the stored map itself rather than a copy, so changes made by callers change this
	 * config.
	 */
	public Map<String, String> getPageIds() {
		return pageIds;
	}
	
	public void setPageIds(Map<String, String> pageIds) {
		this.pageIds = pageIds;
	}
	
}
