/*
 * Carries per-navigation options: the title, the target route name, whether login is needed, a
 * page id, back-button and display settings, and extra params. The fields are public and also have
 * accessors. Boxed types use null to mean unset, which ExpressChangePageImpl reads as no title, an
 * empty target and no login required.
 */
package com.drarolia.metroshare.express.core.engine;

import java.io.Serializable;
import java.util.Map;

/**
 * Express容器的一些配置
 * 
 */
public final class ExpressOption implements Serializable, Cloneable {
	private static final long serialVersionUID = -1L;
	
	/** 判断是否显示返回按钮 */
	public Boolean showBackward;
	
	public Integer showType = null;
	
	/**
	 * Routes reuse this value: ExpressChangePageImpl reads it as mid for gopay and as an
	 * image|description pair for goskudetail.
	 */
	public String pageId = null;
	
	public Map<String, Object> extraParams = null;
	
	/**标题*/
	public String title;
	
	public Integer topBarType;
	
	public String target;
	
	public Boolean hasLogin;
	
	public Boolean getShowBackward() {
		return showBackward;
	}
	/**
	 * Same as getShowBackward, and it may return null.
	 */
	public Boolean isShowBackward() {
		return showBackward;
	}

	public void setShowBackward(Boolean showBackward) {
		this.showBackward = showBackward;
	}

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public Map<String, Object> getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(Map<String, Object> extraParams) {
		this.extraParams = extraParams;
	}
	
	public void setTitle(String title) {
		this.title = title;
		
	}
	public String getTitle() {
		return title;
	}
	
	public void setTopBarType(Integer topBarType){
		this.topBarType=topBarType;
	}
	public Integer getTopBarType(){
		return this.topBarType;
	}
	
	public String getTarget() {
		return target;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public Boolean getHasLogin() {
		return hasLogin;
	}
	
	public void setHasLogin(Boolean hasLogin) {
		this.hasLogin = hasLogin;
	}
	
}
