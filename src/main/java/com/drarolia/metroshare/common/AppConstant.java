/*
 * Groups fixed values into nested holder classes: build switches, string keys for locally stored
 * data, the client identifier used in HTTP parameters, analytics settings, and an Earth radius in
 * metres.
 */
package com.drarolia.metroshare.common;

/**
 * 系统常量
 */

public class AppConstant {

	/**
	 * 是否开启调试
	 */

	public final class CompileParam {
		public final static boolean IS_MOBILE = true;

		public final static boolean IS_DEMO   = false;
		
		public final static boolean IS_DEBUG  = false;
	}

	/**
	 * 系统使用的键
	 * 
	 */
	public class Keys {
		public final static String NATIVE_INFO_USER_PRIVATE       = "native_info_user_private";
		
		public final static String NATIVE_INFO_APP_SYSTEM         = "native_info_app_system";
		
		public final static String NATIVE_METRO_REMIND_PRIVATE    = "native_metro_remind_private";
		
		public final static String NATIVE_INFO_WALLET             = "native_info_wallet";
	}

	/**
	 * 系统使用的http参数
	 * 
	 */

	public class HttpConfig{
		/**
		 * Sent as the HTTP parameter value that marks the client platform.
		 */
		public final static String MOBILE_FROM = "android";
	}

	
	/**
	 * GoogleAnalytics参数说明
	 * 
	 */

	public class GoogleAnalytics{
		public final static String GOOGLEANALYTICS_UA_ACCOUNT						  =	"UA-XXXXXXXX-X";
		/**
		 * 是否开启开发测试模式
		 */
		public final static boolean DEBUG     										  = false;
	}

	
	/**
	 * 地球半径（单位：米）
	 */
	public final double EARTH_RADIUS = 6378137.0;
}
