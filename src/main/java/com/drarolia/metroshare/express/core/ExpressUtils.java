package com.drarolia.metroshare.express.core;

public class ExpressUtils {

	private static final String TAG = ExpressUtils.class.getSimpleName();
	
	private static final String URL_PREFIX = "file:///android_asset/www/";
	
	/**
	 * 加载 Url 地址
	 * @param express
	 * @param url
	 * @param defaultUrl: 当 url 为空时, 加载默认的 Url
	 */
	public static void loadUrl(Express express, String url, String defaultUrl) {
		if (express == null) {
			return;
		}
		
		if (url == null) {
			express.loadUrl(defaultUrl);
		}else {
			if (url.startsWith("/")) {
				// 本地文件路径
				express.loadUrl("file://" + url);
			}else if (url.startsWith("content://") || url.startsWith("file://") 
						|| url.startsWith("data://") || url.startsWith("http://")
						|| url.startsWith("https://") || url.contains("://")) {
				// Url 地址
				express.loadUrl(url);
			}else {
				// assets/www 下的相对路径
				express.loadUrl(URL_PREFIX + url);
			}
		}
	}
	
	/**
	 * 加载 Url 地址
	 * @param express
	 * @param url
	 */
	public static void loadUrl(Express express, String url) {
		ExpressUtils.loadUrl(express, url, express.getLaunchUrl());
	}
	
}
