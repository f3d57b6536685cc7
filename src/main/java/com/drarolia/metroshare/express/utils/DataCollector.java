/*
 * Exposes the device model, the Android release string and the API level as static getters read
 * directly from android.os.Build; getSDKVersion returns the same API level as text.
 */
package com.drarolia.metroshare.express.utils;

import android.os.Build;

/**
 * 设备信息收集
 */
public class DataCollector {

	/**
	 * @return 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * @return 系统版本号,如"8.1.0"
	 */
	public static String getSDKRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return SDK版本号,如27
	 */
	public static int getSDKVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return SDK版本,如"27"
	 */
	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}
