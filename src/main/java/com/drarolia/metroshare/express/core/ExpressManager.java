/*
 * A process-wide singleton that parses ExpressConfig once, through ExpressConfigHelper, on the
 * first getInstance call. It then resolves the page-switching ChangePage implementation by
 * reflection. getChangePage tries the configured class name first, then the default class name,
 * then ExpressChangePageImpl, and caches whichever succeeds.
 */
package com.drarolia.metroshare.express.core;

import android.content.Context;

import com.drarolia.metroshare.express.core.config.ExpressConfig;
import com.drarolia.metroshare.express.core.config.ExpressConfigHelper;
import com.drarolia.metroshare.express.core.engine.ChangePage;
import com.drarolia.metroshare.express.core.engine.ExpressChangePageImpl;
import com.drarolia.metroshare.express.utils.Log;

/**
 * ExpressView 工程配置管理器
 */
public class ExpressManager {

	private static final String TAG = ExpressManager.class.getSimpleName();
	
	private Context context;
	private ExpressConfig expressConfig;
	private ChangePage changePage;
	
	private static ExpressManager expressManager;
	
	private ExpressManager(Context context) {
		this.context = context;
		
		init();
	}
	
	private void init() {
		ExpressConfigHelper configHelper = new ExpressConfigHelper(context);
		this.expressConfig = configHelper.parseExpressConfig();
	}
	
	/**
	 * 获得 ExpressManager 的单例对象
	 * @param context
	 * @return
	 */
	public synchronized static ExpressManager getInstance(Context context) {
		if (expressManager == null) {
			// Only the context from the first call is kept; contexts passed in later calls are
			// ignored.
			expressManager = new ExpressManager(context); 
		}
		return expressManager;
	}
	
	/**
	 * 获得 页面切换接口的实现类对象
	 * @return
	 */
	public ChangePage getChangePage() {
		// Reflection runs only while nothing is cached and a config was parsed. With no config,
		// the code goes straight to ExpressChangePageImpl.
		if (changePage == null && expressConfig != null) {
			changePage =  this.instanceChangePage(expressConfig.getChangePageClassName());
			if (changePage == null) {
				changePage = this.instanceChangePage(expressConfig.getChangePageDefaultClassName());
			}
		}
		if (changePage == null) {
			changePage = new ExpressChangePageImpl();
		}
		
		return changePage;
	}
	
	/**
	 * 加载页面切换接口的实现类, 并实例化对象
	 * @param className
	 * @return
	 */
	private ChangePage instanceChangePage(String className) {
		try {
			Class<?> classInstance = Class.forName(className);
			// Needs a class that implements ChangePage and can be created with newInstance(). Any
			// failure, including a null name passed to Class.forName, is logged and returns null
			// so the caller falls back.
			return (ChangePage)classInstance.newInstance();
		} catch (Exception e) {
			Log.d(TAG, "加载ChangePage对象出错: " + e.getMessage(), e);
		}
		return null;
	}
	
}
