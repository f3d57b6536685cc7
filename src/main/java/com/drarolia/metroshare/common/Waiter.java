/*
 * Static helpers used across the app: they create blank collections and bundles, fill a request
 * parameter map with device, session and language values, build progress, toast, share and guide
 * dialogs, check whether the app is in the foreground, toggle a status bar flag, validate an
 * EditText, map language settings to labels and codes, and count days since a date string. The
 * methods are independent of one another. They keep no state of their own beyond the public static
 * flags, and they read globals such as SystemConfig and the Login singleton. The dialog and share
 * methods need a Context that can show UI.
 */
package com.drarolia.metroshare.common;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.express.dialog.YindaoDialog;
import com.drarolia.metroshare.fragment.HomeFragment;
import com.drarolia.metroshare.languagelib.LanguageConstants;
import com.drarolia.metroshare.languagelib.LanguageType;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Waiter {
	public static final int threadCount = 20;
	public static final int cacheSize = 10;
	public static final int mixCacheSize = 3;
	public static boolean hasGetGeoCoding = false;
	public static boolean is_reLogin = false;//二次登录提示框标志
	public static boolean is_welcome = true; //判断是否启动欢迎页面标志。

	/**
	 * Returns a new empty IdentityHashMap, so keys match by reference (==), not equals(): two
	 * equal but distinct String keys become two entries. The local variable still holds the map,
	 * so get() cannot return null here.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getEmptyIdentityHashMap(){
		Map obj = new IdentityHashMap();
		SoftReference<Map<String, Object>> reference = new SoftReference<Map<String, Object>>(obj);
		@SuppressWarnings("unchecked")
		Map<String, Object> result = reference.get();
		return result;
	}
	/**
	 * Returns a new empty ArrayList on each call, owned by the caller.
	 */
	@SuppressWarnings("unchecked")
	public static List getEmptyList(){
		List obj = new ArrayList();
		SoftReference<List> reference = new SoftReference<List>(obj);
		@SuppressWarnings("unchecked")
		List result = reference.get();
		return result;
	}
	/**
	 * Returns a new empty HashMap on each call; unlike the identity map above, it matches keys
	 * with equals().
	 */
	@SuppressWarnings("unchecked")
	public static Map getEmptyMap4NewObj(){
		Map obj = new HashMap();
		SoftReference<Map> reference = new SoftReference<Map>(obj);
		@SuppressWarnings("unchecked")
		Map result = reference.get();
		return result;
	}
	
	/**
	 * Returns a new empty Bundle on each call.
	 */
	public static Bundle getEmptyBundle(){
		Bundle obj = new Bundle();
		SoftReference<Bundle> reference = new SoftReference<Bundle>(obj);
		Bundle result = reference.get();
		return result;
	}
	
	/**
	 * Adds the fixed client parameters to the given map in place and returns that same map,
	 * overwriting any entries with these keys. The token is read from the Login singleton, so
	 * login parsing must already have filled it. The language comes from getlanguageType, so any
	 * setting other than 1 sends zh-cn.
	 */
	public static Map<String, Object> setVersionInfo(Map<String, Object> map, Context context, Application application) {
		map.put("mobilefrom", "android");
		map.put("access_token", Login.getInstance().getAccess_token());
		map.put("cityCode", SystemConfig.CITYCODE);
		map.put("tid", SystemConfig.TID);
		map.put("language", Waiter.getlanguageType(SystemConfig.appLanguage));
		map.put("mobileType", "android");
		map.put("walletversion", "186");
		map.put("location", SystemConfig.location);
		map.put("mobileId", SystemConfig.mobileID);
		map.put("mobileBrand", Build.MODEL); //手机型号
		return map;
	}

	/**
	 * Looks up package info by the name in the package_name string resource, not by the running
	 * package's own name, and throws NameNotFoundException if no package has that name.
	 */
	public static PackageInfo getAppPackageInfo(Application application) throws PackageManager.NameNotFoundException {
		return application.getPackageManager().getPackageInfo(application.getResources().getString(R.string.package_name),0);
	}

	/**
	 * Builds the dialog but does not show it; the caller calls show() and dismiss(). Back presses
	 * and outside taps cannot cancel it, so every caller path, including failures, has to dismiss
	 * it.
	 */
	public static Dialog initProgressDialog(Context context,String info) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress_loading, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		TextView tip = (TextView) v.findViewById(R.id.tipTextView);
		tip.setText(info);
		Dialog progressDialog = new Dialog(context, R.style.loading_dialog);
		progressDialog.setCancelable(false);
		progressDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return progressDialog;
	}

	/**
	 * A non-empty message is shown as given. A null or empty one is replaced by a generic text
	 * chosen by whether the network is reachable.
	 */
	public static void alertErrorMessage(String message, Context context){
		if(message != null && message.length() > 0){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		else{
			if (!AndroidTools.netWorkAvailable(context)){
				Toast.makeText(context, "忘记打开网络设置了吗？请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(context, "数据加载失败，可能是网络繁忙", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the share sheet with linkurl used as the title link, the page link and the site link.
	 * An empty imageUrl is replaced by a logo address built from SystemConfig.TID. The callback
	 * runs for the chosen platform before sending.
	 */
	public static void showShare(Context context,final String title,final String linkurl,final String text,String imageUrl,String comment) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();//关闭sso授权
		oks.setTitle(title);
		oks.setTitleUrl(linkurl);
		oks.setText(text);
		if(imageUrl.length()==0){
			imageUrl = "http://share.example/resources/images/"+SystemConfig.TID+"logo.png";
		}
		oks.setImageUrl(imageUrl);
		oks.setUrl(linkurl);
		oks.setComment(comment);
		oks.setSite(context.getString(com.mob.guard.R.string.app_name));
		oks.setSiteUrl(linkurl);
		final String finalUrl = linkurl;

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// For SinaWeibo the separate link is dropped and appended to the text instead,
				// e.g. title "News" and link L give the text "News"+L.
				if(platform.getName().equals("SinaWeibo")){
					paramsToShare.setUrl(null);
					paramsToShare.setText(title+finalUrl);
				}

			}
		});

		oks.show(context);

	}

	/**
	 * Shares only an image, with no title, text or link.
	 */
	public static void showShare(Context context,String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();//关闭sso授权
		oks.setImageUrl(imageUrl);
		oks.show(context);

	}
	/**
	 * Shows the guide dialog for the given resource values; its cancel action only dismisses it.
	 */
	public static void tishiDialog(final Context context, int tishi, int teshu) {
		final YindaoDialog builder = new YindaoDialog(context, tishi,
				teshu);
		builder.show();
		builder.setClicklistener(new YindaoDialog.ClickListenerInterface() {
			public void doCancel() {
				builder.dismiss();
			}
		});
	}


	public static void tishiDialogHome(final Context context, int tishi, int teshu) {
		final YindaoDialog builder = new YindaoDialog(context, tishi,
				teshu);
		builder.show();
		builder.setClicklistener(new YindaoDialog.ClickListenerInterface() {
			public void doCancel() {
				// Dismisses first and then posts message 4 to the home screen, so
				// HomeFragment.handler must be non-null when the user cancels.
				builder.dismiss();
				HomeFragment.handler.sendEmptyMessage(4);

			}
		});
	}
	/**
	 * 判断App是否在后台
	 */
	public static boolean isBackground(Context context) {
		// Returns true only when this app's process is in the list and its importance is not
		// foreground; a visible but not foreground process therefore counts as background.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// Without a process list the state is unknown, and the app is treated as not in the
		// background.
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)) {
				/*BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200*/
				return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// If this app's process is not in the list, the result is also false.
		return false;
	}

	/**
	 * Reads the current flags and adds the layout-stable flag. On API 23 and up, black text sets
	 * bit 8192 and light text clears it (-8193 is the bitwise complement of 8192). Below 23 only
	 * the stable flag changes.
	 */
	public static void setStatusBarTextColor(Window window, boolean isBlackText) {
		View decorView = window.getDecorView();
		int vis = decorView.getSystemUiVisibility();
		vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

		if (Build.VERSION.SDK_INT >= 23) {
			if (isBlackText) {
				vis |= 8192;
			} else {
				vis &= -8193;
			}
		}

		decorView.setSystemUiVisibility(vis);
	}
	//验证EditText非空，为空设置提示信息,并获取焦点
	public static boolean CheckEditText(EditText mEditText){
		// Null or empty text fails; whitespace-only text passes.
		if(TextUtils.isEmpty(mEditText.getText())){
			mEditText.setHint(R.string.message_notnull);
			mEditText.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Display label for a language setting: 1 and 2 have their own labels, and any other value,
	 * including 0, gets the follow-system label.
	 */
	public static String getlanguage(int type) {

		switch (type) {
			case 1:
				return "English";
			case 2:
				return "中文简写";
			default:
				return "跟随系统";
		}
	}

	/**
	 * Code sent to the server: only 1 gives en; 2 and every other value give zh-cn, so the
	 * follow-system setting requests Chinese.
	 */
	public static String getlanguageType(int type) {

		switch (type) {
			case 1:
				return "en";
			case 2:
				return "zh-cn";
			default:
				return "zh-cn";
		}
	}

	//语言类型(LanguageType)转为LanguageUtil所用的语言(LanguageConstants)，跟随系统为空
	public static String getlanguageKey(int type) {

		switch (type) {
			case LanguageType.LANGUAGE_EN:
				return LanguageConstants.ENGLISH;
			case LanguageType.LANGUAGE_CHINESE_SIMPLIFIED:
				return LanguageConstants.SIMPLIFIED_CHINESE;
			case LanguageType.LANGUAGE_CHINESE_TRADITIONAL:
				return LanguageConstants.TRADITIONAL_CHINESE;
			default:
				return "";
		}
	}

	//网络是否可用
	public static boolean netWorkAvailable(Context context) {
		return AndroidTools.netWorkAvailable(context);
	}

	//时间戳(毫秒)转为 yyyy-MM-dd HH:mm:ss
	public static String timestamp2StringForTime(long timestamp) {
		return AppTools.timestamp2StringForDate(timestamp, AppTools.DATE_TIME_FORMAT);
	}

	//日期(yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd)距今的天数
	public static long getDatePoor(String date) {
		// Tries the date-time pattern first, then the date-only pattern, and returns 0 for input
		// neither pattern parses, the same as for today. The difference is divided into whole days
		// and truncated toward zero: a time 2 days 5 hours ago gives 2, and a time 10 hours ahead
		// gives 0.
		Date d;
		try {
			d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			try {
				d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
			} catch (ParseException e1) {
				return 0;
			}
		}
		return (System.currentTimeMillis() - d.getTime()) / (1000L * 60 * 60 * 24);
	}

}
