package com.drarolia.metroshare.express.core.engine;

import android.content.Context;

import com.drarolia.metroshare.express.core.Express;

import java.util.Map;

/**
 * 页面渲染跳转接口定义
 * 
 */
public interface ChangePage {

	/**
	 * 执行跳转
	 * @param context	容器上下文
	 * @param express	容器实例
	 * @param url	包名+类名
	 * @param params	参数
	 * @param options	高级选项
	 * @return
	 */
	public boolean executeChangePage(Context context, Express express, 
			String url, Map<String, Object> params, ExpressOption options);
	/**
	 * 跳转前执行的方法，返回true时继续执行跳转，返回false时停止跳转
	 * 
	 * @param context	容器上下文
	 * @param express	容器实例
	 * @param url	包名+类名
	 * @param params	参数
	 * @param options	高级选项
	 * @return
	 */
	public boolean beforeChange(Context context, Express express, 
			String url, Map<String, Object> params, ExpressOption options);
	
	/**
	 * 执行跳转
	 * 
	 * @param context	容器上下文
	 * @param express	容器实例
	 * @param url	包名+类名
	 * @param params	参数
	 * @param options	高级选项
	 * @return
	 */
	public boolean changePage(Context context, Express express, 
			String url, Map<String, Object> params, ExpressOption options);
	
	
	/**
	 * 跳转执行后执行的方法，可以在方法中完成后续的处理工作
	 * 
	 * @param context	容器上下文
	 * @param express	容器实例
	 * @param isSuccess	跳转是否成功
	 * @param url	包名+类名
	 * @param params	参数
	 * @param options	高级选项
	 */
	public void afterChange(Context context, Express express, boolean isSuccess, 
			String url, Map<String, Object> params, ExpressOption options);

	
}
