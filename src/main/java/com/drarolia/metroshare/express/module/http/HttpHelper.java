/*
 * Builds the map of common request parameters and holds the key names used for them.
 * collectCommonParams adds the login token when it is non-empty, a terminal id from SystemConfig,
 * a location from the static coordinate fields, the phone model joined with the SDK release, the
 * SDK version and a fixed channel. The coordinate fields are public mutable state that other code
 * sets before location can appear. handleRequestSuccess only replaces a null context with the
 * global one, and handleRequestFailure has an empty body.
 */
package com.drarolia.metroshare.express.module.http;

import android.content.Context;

import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.express.application.MainApplication;
import com.drarolia.metroshare.express.utils.DataCollector;

import java.util.HashMap;
import java.util.Map;

public class HttpHelper {

	private static final String TAG = "HttpHelper";

	/**
	 * 当前用户 Token
	 */
	public static final String COMMON_KEY_TOKEN = "access_token";

	/**
	 * 当前用户 userid
	 */
	public static final String COMMON_KEY_USERID = "userID";

	public static final String COMMON_KEY_DEVICE_ID = "deviceToken";

	/**
	 * 当前设备
	 */
	public static final String COMMON_KEY_PLATFORM = "mobilefrom";

	/**
	 * 当前设备
	 */
	public static final String COMMON_VALUE_PLATFORM = "android";

	/**
	 * app 版本
	 */
	public static final String COMMON_KEY_APP_VERSION = "__v";

	/**
	 * app 版本编码
	 */
	public static final String COMMON_KEY_APP_VERSION_CODE = "__vc";

	/**
	 * 设备 SDK 版本
	 */
	public static final String COMMON_KEY_SDK_VERSION = "__sv";

	/**
	 * 设备型号
	 */
	public static final String COMMON_KEY_PHONE_MODEL = "__pm";

	/**
	 * 设备运行商
	 */
	public static final String COMMON_KEY_SERVICE_PROVIDER_NAME = "__sp";
	/**
	 * 本机 SIM 卡序列号
	 */
	public static final String COMMON_KEY_SIM_SERIAL_NUMBER = "__sim";

	/**
	 * Zero means unset; location is added only when both coordinates are nonzero, so a point with
	 * either coordinate exactly 0 is never sent.
	 */
	public static double longitude = 0;

	public static double latitude = 0;

	/**
	 * 统计公共参数
	 *
	 * @return 公共参数集合
	 */
	public static Map<String, Object> collectCommonParams(Context context) {
		// A null context is replaced with the application-wide context.
		if (context == null) {
			context = MainApplication.globalContext;
		}

		// A new map on each call, so a caller can add its own entries without changing what other
		// calls return.
		Map<String, Object> params = new HashMap<String, Object>();

		// 添加Token
		String token = Login.getInstance().getAccess_token();
		// 避免 token 为 null 情况
		if (token != null && !"".equals(token)) {
			// 添加 Token
			params.put(COMMON_KEY_TOKEN, token);
		}

		//增加终端id
		params.put("tid", SystemConfig.TID);

		// Example: latitude 31.2 and longitude 121.5 give location "31.2,121.5"; if either is 0,
		// the key is left out.
		if (latitude != 0 && !"".equals(latitude) && longitude != 0 && !"".equals(longitude)) {
			params.put("location", latitude + "," + longitude);
		}


		// 设置设备型号
		String phoneModel = DataCollector.getPhoneModel();
		// Model and release are joined with an underscore, so model M1 and release 9 give "M1_9";
		// a null model gives just the release, and a null release keeps the model as it is.
		if (DataCollector.getSDKRelease() != null) {
			phoneModel = (phoneModel == null ? "" : phoneModel + "_") + DataCollector.getSDKRelease();
		}
		// The key is skipped when both parts were null or the joined result is empty.
		if (phoneModel != null && !"".equals(phoneModel)) {
			params.put(COMMON_KEY_PHONE_MODEL, phoneModel);
		}

		// 继续添加其他数据
		params.put(COMMON_KEY_SDK_VERSION, DataCollector.getSDKVersionCode() + "_" + DataCollector.getSDKVersion());

		// Channel is always the string "2", which marks the request source.
		params.put("channel", "2");  //来源
		return params;
	}

	/**
	 * 处理 Http 请求成功事件
	 */
	public static void handleRequestSuccess(Context context, int statusCode, Object data, Object response) {
		if (context == null) {
			context = MainApplication.globalContext;
		}
	}

	/**
	 * 处理 Http 请求失败事件
	 */
	public static void handleRequestFailure(Context context, int statusCode, Object data, Throwable throwable) {
	}
}
