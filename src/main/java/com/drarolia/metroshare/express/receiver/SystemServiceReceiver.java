/*
 * Handles two system broadcasts, boot completion and connectivity change, and only writes debug
 * log lines in response. On a connectivity change it asks ConnectivityManager for the mobile and
 * Wi-Fi NetworkInfo and logs one of three states. An intent with any other action matches neither
 * branch and is ignored.
 */
package com.drarolia.metroshare.express.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarolia.metroshare.express.utils.Log;

/**
 * Android系统服务广播接收者 
 * 
 */
public class SystemServiceReceiver extends BaseReceiver {

	private static final String TAG = SystemServiceReceiver.class.getSimpleName();

	/**
	 * 应用启动监听动作
	 */
	public final static String ACTION_BOOT_COMPLETED = Intent.ACTION_BOOT_COMPLETED;

	/**
	 * 网络切换监听动作
	 * @see ConnectivityManager
	 */
	public final static String ACTION_CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constant is on the left of equals, so a null action does not throw; it matches
		// neither branch and nothing is logged.
		if (ACTION_BOOT_COMPLETED.equals(action)) {
			Log.d(TAG, "监听到应用开机事件...");
		} else if(ACTION_CONNECTIVITY_CHANGE.equals(action)){
			// 处理网络切换事件
			Log.d(TAG, "监听到网络状态切换事件...");
			//获取ConnectivityManager
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//手机网络状态（设备不支持该网络类型时为null）
			NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			//Wifi网络状态
			NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A null NetworkInfo counts as disconnected, so a device without that radio is judged
			// by the other network alone.
			boolean gprsConnected = gprs != null && gprs.isConnected();
			boolean wifiConnected = wifi != null && wifi.isConnected();
			if(!gprsConnected && !wifiConnected){
				Log.d(TAG, "当前没有网络连接...");
			}else if(wifiConnected){
				// This branch is reached when at least one network is connected. Wi-Fi is tested
				// first, so when both are connected only the Wi-Fi line is logged, and the mobile
				// branch runs only for mobile-only connectivity.
				Log.d(TAG, "当前连接到wifi网络...");
			}else if(gprsConnected){
				Log.d(TAG, "当前连接到3G/4G网络...");
			}
		}
	}

}
