/*
 * Stateless static helpers over Android system services. They cover connectivity and
 * location-provider checks, short toasts, a required-field check on an EditText, notification and
 * overlay permission queries, and opening this app's system settings page. Each method takes the
 * Context it needs.
 */
package com.drarolia.metroshare.common;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.drarolia.metro.best.R;

/**
 * Android系统相关工具
 */
public class AndroidTools {

	/**
	 * 网络是否可用
	 */
	public static boolean netWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null; that case is reported as no network instead of
		// throwing.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected still counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 提示信息
	 */
	public static void toastError(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 屏幕中间显示提示信息
	 */
	public static void alertErrorMessageCenter(String message, Context context) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	//验证EditText非空，为空设置提示信息,并获取焦点
	public static boolean CheckEditText(EditText mEditText) {
		if (TextUtils.isEmpty(mEditText.getText())) {
			// On empty input the required-field message replaces the hint and the field takes
			// focus, so the caller only needs to stop on false.
			mEditText.setHint(R.string.message_notnull);
			mEditText.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 通知权限是否开启
	 */
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * 悬浮窗权限是否开启
	 */
	public static boolean isFloatWindowOpAllowed(Context context) {
		// Before API 23 overlay permission is granted at install time, so true is returned without
		// a check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		return true;
	}

	/**
	 * 定位服务是否开启(GPS或网络定位)
	 */
	public static boolean locAvailable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		// Either provider being enabled is enough; false only when both are off.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 打开本应用的系统设置页
	 */
	public static void openSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		// NEW_TASK lets this start from a non-Activity context such as a Service or the
		// Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
