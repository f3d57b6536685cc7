/*
 * Describes a request a page sends to the container: the target path, the data, the result type,
 * the load mode and the HTTP method. Type, LoadType and Method hold the allowed string values, and
 * json, load and get are the defaults. toMapInfo flattens the request into a map with the same
 * underscored keys. ExpressChangePageImpl reads the _target entry of that map from params under
 * the CONTROLLER_KEY value.
 */
package com.drarolia.metroshare.express.core.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Frame单元向容器发起的信息
 * 
 */
public final class WebPageInfo implements Serializable {
	private static final long serialVersionUID = -1L;
	
	//容器跳转命令的key值
	public static final String CONTROLLER_KEY = "_controller";
	
	/**
	 * 渲染对象,url 渲染的路径(建议加上.html后缀);<br/>
	 * html主要是为了供Express使用，为url时页面显示需要
	 */
	public String _target = null;
	/**
	 * Frame单元要传送的数据
	 */
	public Map<String,Object> _data = null;
	
	/**
	 * Frame单元获取的结果的数据类型
	 * json
	 * html
	 * js
	 */
	public String _type = Type.JSON;
	/**
	 * Frame单元的加载方式；
	 * LOAD 加载Frame单元，替换Frame渲染
	 * PRELOAD 预加载Frame单元，添加到Frame渲染，或不替换Frame
	 */
	public String _load = LoadType.LOAD;
	/**
	 * Frame单元与服务端交互的方式;
	 * GET 
	 * POST 
	 */
	public String _method = Method.GET;
	
	public static final class Type {
		public static final String JSON = "json";
		public static final String HTML = "html";
		public static final String JS = "js";
	}
	
	public static final class LoadType{
		public static final String PRELOAD = "preload";
		public static final String LOAD = "load";
	}
	
	public static final class Method {
		public static final String GET 	= "get";
		public static final String POST	= "post";
	}
	
	public WebPageInfo() {	}
	
	public WebPageInfo(String target) {
		this._target = target;
	}
	public WebPageInfo(String target,Map<String,Object> datas) {
		this._target = target;
		this._data = datas;
	}
	
	public Map<String, Object> toMapInfo() {
		// Builds a new map on each call, and null fields become null values. For example, new
		// WebPageInfo("a.html") yields _data null, _type json, _load load and _method get.
		Map<String, Object> infos = new HashMap<String, Object>();
		infos.put("_target", this._target);
		infos.put("_data", this._data);
		infos.put("_type", this._type);
		infos.put("_load", this._load);
		infos.put("_method", this._method);
		return infos;
	}
	
	public String get_target() {
		return _target;
	}
	public void set_target(String _target) {
		this._target = _target;
	}
	public Map<String, Object> get_data() {
		return _data;
	}
	public void set_data(Map<String, Object> _data) {
		this._data = _data;
	}
	public String get_type() {
		return _type;
	}
	public void set_type(String _type) {
		this._type = _type;
	}
	public String get_load() {
		return _load;
	}
	public void set_load(String _load) {
		this._load = _load;
	}
	public String get_method() {
		return _method;
	}
	public void set_method(String _method) {
		this._method = _method;
	}
	
}
