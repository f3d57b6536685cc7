/*
 * Global configuration and runtime state kept in public static fields. The constants name Intent
 * "target" values, the result codes for station picks, and the service base URL. The mutable
 * fields hold city, location, chosen stations, reminder settings, token-change flags and service
 * intents, and any code in the process can read or change them. As plain statics they last only as
 * long as the process and start again from these initial values.
 */
package com.drarolia.metro.best.config;

import android.content.Intent;

/**
 * 全局配置与运行时状态
 */
public class SystemConfig {

	// 页面目标(Intent "target")
	public static final String ACTIVITY_BAOZHAN = "ActivityBaozhan";
	public static final String ACTIVITY_MERCHANT_INDEX = "ActivityMerchantIndex";
	public static final String ACTIVITY_MYCOLLECTION = "ActivityMyCollection";
	public static final String ACTIVITY_XLALLLINE = "ActivityXlAllLine";
	public static final String ADCOUPON_FRAGMENT = "ADcouponFragment";
	public static final String BANCITIMESFRAGMENT = "BanciTimesFragment";
	public static final String BANCI_FRAGMENT = "BanciFragment";
	public static final String BAOZHAN_FRAGMENT = "BaozhanFragment";
	public static final String BROWSER_MORE_FRAGMENT = "BrowserMoreFragment";
	public static final String FANGAN_FRAGMENT = "FanganFragment";
	public static final String HELP_FRAGMENT = "HelpFragment";
	public static final String Lable_FRAGMENT = "LablesFragment";
	public static final String MESSAGE_FRAGMENT = "MessagesFragment";
	public static final String MYPOINT_FRAGMENT = "MyPointFragment";
	public static final String MYROUTE_FRAGMENT = "MyHistroryRouteFragment";
	public static final String SEARCH_FRAGMENT = "SearchFragment";
	public static final String SKU_FRAGMENT = "SkuFragment";
	public static final String SURVEY_FRAGMENT = "MySurveyFragment";
	public static final String TASKS_FRAGMENT = "TasksFragment";
	public static final String TULINGINFO_FRAGMENT = "TulingMessageInfoFragment";
	public static final String TULING_FRAGMENT = "TulingFragment";
	public static final String XIANLU_FRAGMENT = "XianluFragment";
	public static final String XLALLLINE_FRAGMENT = "XlAllLineFragment";
	/**
	 * The same string MainActivity uses as the route-planning tab's bundle title.
	 */
	public static final String SEARCH_TAG = "search";

	/**
	 * Result codes that MainActivity.onActivityResult compares to tell a start-station pick from
	 * an end-station pick. They are boxed Integers, so compare them by value, as intValue() does
	 * there.
	 */
	public static final Integer RESULT_SITE_START = 1;
	public static final Integer RESULT_SITE_END = 2;

	/**
	 * Prefix that getURL joins to paths; it ends in '/', so paths passed in should not begin with
	 * one.
	 */
	public static final String WEB_URL = "http://api.example/";

	public static String TID = "";
	public static String CITYCODE = "3100";
	public static String locationcity = "";
	public static String location = "";
	public static String mobileID = "";
	public static String avatarurl = "";
	public static String topnews = "";
	public static String baozhantheme = "1";
	public static String currencyUnit = "CNY";
	public static String linkType = "eth";
	public static String address = "";
	public static String walletName = "";

	/**
	 * The "s" pair is set from a start-station pick and the "e" pair from an end-station pick in
	 * MainActivity.onActivityResult.
	 */
	public static String homessid = "";
	public static String homesname = "";
	public static String homeesid = "";
	public static String homeename = "";
	public static String currentStation = "";
	public static String currentStationID = "";
	public static String currentStation_home = "";
	public static String currentStation_zh_name = "";
	public static String currentMessage = "";
	public static String noticesid = "";
	public static String noticesname = "";
	public static String remindLineID = "";
	public static String remindStationID = "";

	public static int appLanguage = 0;
	public static int locationRate = 15;
	public static int msgCount = 0;
	public static int countStation = 0;
	public static int camparecity = 0;
	public static int shopcartnum = 0;
	public static int transferAgainDate = 0;
	public static double exchangeRate = 1;

	public static boolean noticeauto = true;
	public static boolean windownoticeauto = true;
	public static boolean setvoice = true;
	public static boolean openedFinger = false;
	public static boolean needstopTimer = false;
	public static boolean showStopLocationDailog = false;
	public static boolean tokenchange_member = false;
	public static boolean tokenchange_xlgh = false;
	public static boolean tokenchange_checkout = false;
	public static boolean tokenchange_location = false;

	public static Intent serviceIntent;
	public static Intent serviceIntentHome;

	/**
	 * Plain concatenation with no encoding or slash handling: getURL("a/b") is WEB_URL followed by
	 * "a/b", and a path starting with '/' gives a double slash.
	 */
	public static String getURL(String path) {
		return WEB_URL + path;
	}
}
