package com.drarolia.metroshare.express.core.engine;

import android.content.Context;

import com.drarolia.metroshare.express.core.Express;

import java.util.Map;

/**
 * 实现页面渲染跳转
 * 
 */
public abstract class ExpressChangePage implements ChangePage {

	/**
	 * 执行跳转
	 * @param context	容器上下文
	 * @param express	容器实例
	 * @param url	包名+类名
	 * @param params	参数
	 * @param options	高级选项
	 * @return
	 */
	public boolean executeChangePage(Context context, Express express, String url, Map<String, Object> params, ExpressOption options) {
		if(beforeChange(context, express, url, params, options)) {
			boolean isSuccess = changePage(context, express, url, params, options);
			afterChange(context, express, isSuccess, url, params, options);
			
			return isSuccess;
		} else {
			return false;
		}
	}

}
