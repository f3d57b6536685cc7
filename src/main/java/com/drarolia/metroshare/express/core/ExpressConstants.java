/*
 * Groups the controller kinds that getControllerType reports with integer codes for window display
 * modes and top bar styles.
 */
package com.drarolia.metroshare.express.core;

/**
 * Express相关的常量，枚举，类型等
 */
public class ExpressConstants {
	public enum ControllerType {
		ACTIVITY,
        BROWSER,
        FRAGMENT,
        DIALOG,
    }
	
	/**
	 * 控制窗口推出时的行为
	 */
	public static class ShowType {
		/**
		 * 普通显示
		 */
		public static final int NORMAL = 0;
		
		/**
		 * 模态显示
		 */
		public static final int DIALOG = 1;
		
		/**
		 * 内部webview渲染
		 */
		public static final int INTERNAL = 2;
		
		/**
		 * 外部浏览器渲染
		 */
		public static final int EXTERNAL = 3;
		
		/**
		 * 特殊显示
		 */
		public static final int EXTRA = 10;
	}
	
	/**
	 * Only the NORMAL style code is defined.
	 */
	public static class TopBarType {
		/**
		 * 正常显示
		 */
		public static final int NORMAL = 0;
	}
}
