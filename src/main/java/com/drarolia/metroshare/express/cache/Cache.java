/*
 * Static helpers that read and write the access token and other keys through the LocalCache
 * singleton, so the values persist across restarts.
 */
package com.drarolia.metroshare.express.cache;

import android.content.Context;

/**
 * 缓存入口: AccessToken及本地键值
 * AccessToken保存在LocalCache的"access_token"键下(与JS storage的local/access_token同一处)
 */
public class Cache {

	/**
	 * AccessToken的键
	 */
	public static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * 设置AccessToken
	 */
	public static void setToken(Context context, String accessToken) {
		LocalCache.getInstance(context).put(KEY_ACCESS_TOKEN, accessToken);
	}

	/**
	 * @return AccessToken,不存在时返回null
	 */
	public static String getToken(Context context) {
		return LocalCache.getInstance(context).getString(KEY_ACCESS_TOKEN);
	}

	/**
	 * 读取本地缓存中的值
	 */
	public static String getLocalkey(Context context, String key) {
		// Returns the toString of whatever is stored, so a number or boolean comes back as text,
		// and a double comes back with its "__double__:" prefix.
		return LocalCache.getInstance(context).getString(key);
	}
}
